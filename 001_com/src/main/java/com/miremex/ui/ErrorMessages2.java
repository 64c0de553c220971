package com.miremex.ui;

import com.miremex.util.NLS;

public class ErrorMessages2 extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.indicators_messages";

	private ErrorMessages2() {
	}

	static {
		initializeMessages(BUNDLE_NAME, ErrorMessages2.class);
	}

	// Field names are the keys of the message bundle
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


}
