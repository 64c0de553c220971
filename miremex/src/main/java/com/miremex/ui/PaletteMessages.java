/*
 * Exposes palette message strings as public static fields, which are filled once when the class is
 * initialized by passing the bundle name and this class to NLS.initializeMessages.
 */
package com.miremex.ui;

import com.miremex.util.NLS;

public class PaletteMessages extends NLS
{
  /**
   * Dotted base name of the resource bundle from which the field values are loaded.
   */
  private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.palette_messages";
  /**
   * None of these fields has an initializer, so each takes its value from the static block below.
   */
  public static String j;
  public static String c;
  public static String e;
  public static String d;
  public static String m;
  public static String n;
  public static String a;
  public static String k;
  public static String l;
  public static String b;
  public static String i;
  public static String h;
  public static String f;
  public static String g;
  public static String nj;
  public static String jm;
  public static String kf;
  public static String cg;
  public static String cm;
  public static String ae;
  public static String eg;
  public static String ne;
  public static String ma;
  public static String gh;
  public static String gj;
  public static String if_;
  public static String hk;
  public static String nh;
  public static String dc;
  public static String dn;
  public static String ni;
  public static String in;
  public static String bi;
  public static String el;
  public static String bb;
  public static String de;
  public static String am;
  public static String cl;
  public static String eb;
  public static String fg;
  public static String lj;
  public static String collapsedByDefaultCategory;
  public static String addToFavorites;
  public static String removeFromFavorites;
  public static String editTemplate;
  public static String removeTemplate;
  public static String collapseAll;
  public static String expandAll;
  public static String collapseOthers;
  public static String toolItemToolTip;
  public static String leadingCategory;
  public static String leadingCategoryExcludedPage;
  public static String searchToolTip;
  public static String searchLabel;

  /**
   * Because reading a static field first initializes the class, this block runs before any caller
   * can read one of the message fields.
   */
  static
  {
    NLS.initializeMessages(BUNDLE_NAME, PaletteMessages.class);
  }

  /**
   * The private constructor prevents instances, so the strings are only reached through the static
   * fields.
   */
  private PaletteMessages() {
  }
}
