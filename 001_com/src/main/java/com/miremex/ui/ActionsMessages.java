package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Holds message strings as public static fields. They are filled by the initializeMessages call in
 * the static block, and none has an initializer of its own, so a field holds null until something
 * assigns it.
 */
public class ActionsMessages extends NLS
{
    /**
     * Passed to initializeMessages together with this class.
     */
    private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.actions_messages"; //$NON-NLS-1$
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
    public static String ig;
    public static String lf;
    public static String ch;
    public static String ad;
    public static String me;
    public static String hh;
    public static String bk;
    public static String ag;
    public static String cn;
    public static String cd;
    public static String md;
    public static String ih;
    public static String nd;
    public static String dj;
    public static String jd;
    public static String bd;
    public static String fm;
    public static String hb;
    public static String aj;
    public static String cf;
    public static String ej;
    public static String ff;
    public static String ll;
    public static String kb;
    public static String gf;
    public static String ia;
    public static String hf;
    public static String ck;
    public static String ka;
    public static String kl;
    public static String ge;
    public static String le;
    public static String hc;
    public static String mh;
    public static String ce;
    public static String da;
    public static String gg;
    public static String bl;
    public static String fl;
    public static String lg;
    public static String ai;
    public static String jg;
    public static String ml;
    public static String he;
    public static String ke;
    public static String bh;
    public static String fj;
    public static String lb;
    public static String jk;
    public static String ga;
    public static String be;
    public static String kj;
    public static String ac;
    public static String aa;
    public static String fc;
    public static String ij;
    public static String jh;
    public static String ek;
    public static String em;
    public static String hn;
    public static String dm;
    public static String bf;
    public static String bn;
    public static String fn;
    public static String kh;
    public static String la;
    public static String ea;
    public static String ee;
    public static String ib;
    public static String jl;
    public static String gl;
    public static String ba;
    public static String ak;
    public static String ng;
    public static String nm;
    public static String fb;
    public static String dl;
    public static String nb;
    public static String hm;
    public static String id;
    public static String nk;
    public static String mb;
    public static String nl;
    public static String ld;
    public static String fh;
    public static String ln;
    public static String gc;
    public static String hi;
    public static String bg;
    public static String nf;
    public static String lh;
    public static String hg;
    public static String fe;
    public static String mj;
    public static String kn;
    public static String ed;
    public static String dh;
    public static String bm;
    public static String fa;
    public static String fk;
    public static String im;
    public static String jb;
    public static String kc;
    public static String je;
    public static String cc;
    public static String ci;
    public static String gi;
    public static String gk;
    public static String ec;
    public static String mf;
    public static String kg;
    public static String ic;
    public static String en;
    public static String jc;
    public static String al;
    public static String mi;
    public static String li;
    public static String ha;
    public static String ja;
    public static String ki;
    public static String dk;
    public static String gd;
    public static String bj;
    public static String lk;
    public static String jn;
    public static String nn;
    public static String mk;
    public static String mm;
    public static String ii;
    public static String hl;
    public static String ie;
    public static String af;
    public static String mn;
    public static String an;
    public static String ca;
    public static String kd;
    public static String nc;
    public static String bc;
    public static String lm;
    public static String dd;
    public static String jj;
    public static String ik;
    public static String ah;
    public static String hj;
    public static String mg;
    public static String gb;
    public static String dg;
    public static String kk;
    public static String fi;
    public static String cj;
    public static String hd;
    public static String ei;
    public static String eh;
    public static String jf;
    public static String km;
    public static String ef;
    public static String il;
    public static String db;
    public static String ji;
    public static String gm;
    public static String di;
    public static String fd;

    /**
     * Runs once when the class is initialized, before any field can be read through this class.
     */
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, ActionsMessages.class);
    }

    /**
     * Private so the class is never instantiated; all state is static.
     */
    private ActionsMessages()
    {
    }
}
