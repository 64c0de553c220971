/*
 * Loads the user-interface messages of the object model into public static String fields. A single
 * static initializer passes the bundle name and this class to NLS.initializeMessages, once the
 * class is first used. Callers then read the fields directly and never create an instance.
 */
package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Messages of the object model: indicator and validation texts, file and resource errors.
 * Its keys are hidden (obfuscated names); its bundle has no line for them, so each field holds
 * the platform's "missing message" text.
 */
public class bd extends NLS {
	/**
	 * The bundle's base name. It must match the resource path of the bundle, or no field finds its
	 * text.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.bd"; //$NON-NLS-1$

	/**
	 * The fields are public, static and not final so that the initializer's call can assign them.
	 * Other code should only read them. As in the other message classes here, each field's name is
	 * its key, so renaming a field changes the key it is looked up by.
	 */
	public static String a;
	public static String aa;
	public static String ac;
	public static String ad;
	public static String ae;
	public static String ag;
	public static String ai;
	public static String am;
	public static String b;
	public static String ba;
	public static String bb;
	public static String be;
	public static String bf;
	public static String bg;
	public static String bh;
	public static String bi;
	public static String bk;
	public static String bl;
	public static String bm;
	public static String bn;
	public static String c;
	public static String cc;
	public static String cd;
	public static String ce;
	public static String cf;
	public static String cg;
	public static String ch;
	public static String ck;
	public static String cl;
	public static String cm;
	public static String cn;
	public static String d;
	public static String da;
	public static String dc;
	public static String de;
	public static String dh;
	public static String dj;
	public static String dm;
	public static String dn;
	public static String e;
	public static String eb;
	public static String ec;
	public static String ed;
	public static String eg;
	public static String ej;
	public static String ek;
	public static String el;
	public static String em;
	public static String f;
	public static String fa;
	public static String fc;
	public static String fe;
	public static String ff;
	public static String fg;
	public static String fj;
	public static String fk;
	public static String fl;
	public static String fn;
	public static String g;
	public static String ga;
	public static String ge;
	public static String gf;
	public static String gg;
	public static String gh;
	public static String gi;
	public static String gj;
	public static String gk;
	public static String gl;
	public static String h;
	public static String hc;
	public static String he;
	public static String hf;
	public static String hg;
	public static String hh;
	public static String hk;
	public static String hn;
	public static String i;
	public static String ia;
	public static String ib;
	public static String ic;
	/**
	 * The trailing underscore is needed because if is a reserved word in Java and cannot name a
	 * field.
	 */
	public static String if_;
	public static String ig;
	public static String ih;
	public static String ij;
	public static String im;
	public static String in;
	public static String j;
	public static String jb;
	public static String je;
	public static String jg;
	public static String jk;
	public static String jl;
	public static String jm;
	public static String k;
	public static String ka;
	public static String kb;
	public static String kc;
	public static String ke;
	public static String kf;
	public static String kh;
	public static String kj;
	public static String kl;
	public static String kn;
	public static String l;
	public static String la;
	public static String lb;
	public static String ld;
	public static String le;
	public static String lf;
	public static String lg;
	public static String lh;
	public static String lj;
	public static String ll;
	public static String m;
	public static String ma;
	public static String mb;
	public static String md;
	public static String me;
	public static String mf;
	public static String mh;
	public static String mj;
	public static String ml;
	public static String n;
	public static String nd;
	public static String ne;
	public static String nf;
	public static String ng;
	public static String nh;
	public static String nj;
	public static String nk;
	public static String nl;
	public static String nm;

	static {
		// This runs during class initialization, before any caller can read a field. BUNDLE_NAME
		// is a compile-time constant, so it already holds its value here.
		NLS.initializeMessages(BUNDLE_NAME, bd.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated; it serves only as a holder
	 * of static texts.
	 */
	private bd() {
	}
}
