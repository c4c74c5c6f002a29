/*
 * Holds the data for each strain and a static registry of the game's strains, which is built by
 * createStrains the first time reset() runs. Every later reset() only moves the selection back to
 * index 0. The selection is stored as an index into the registry array, so getSelected, getStrain
 * and the picker all go through that one shared value. The texture getters join a fixed prefix,
 * one of the slug fields and ".png". Any lookup before the first reset() meets a null array and
 * throws NullPointerException.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

/**
 Data for a cannabis strain: texture slugs, sprite source rects, potency modifier, color.

 Texture paths (all .png):
 - strain_name_&lt;slug&gt;.png
 - strain_bud_&lt;budSlug&gt;.png
 - texture_particles_large_&lt;budSlug&gt;.png
 - texture_particles_medium_&lt;mediumParticleSlug&gt;.png
 - texture_particles_small_&lt;smallParticleSlug&gt;.png
 */
public class Strain {

	/** Unique identifier, used for lookup and the name texture. */
	public String slug;
	/** Slug of the bud texture and of the large particle texture. */
	public String budSlug;
	/** Slug of the medium particle texture. */
	public String mediumParticleSlug;
	/** Slug of the small particle texture. */
	public String smallParticleSlug;

	/**
	 * These three ids are filled from R.string constants in createStrains; nothing in this class
	 * turns them into text.
	 */
	public int nameResId;        // string resource for the strain name
	public int speciesResId;     // string resource for the species label ("Sativa" / "Indica" / "Hybrid")
	public int descResId;        // string resource for the long description
	/** Strain color (RGB, no alpha). */
	public int color;
	/** Potency modifier. */
	public int potencyOffset;

	/** Frame sprite source rects. */
	public int[][] frameRects;

	/** Species sprite source rects. */
	public int[][] speciesRects;

	/** Bud sprite source rects. */
	public int[][] budRects;

	/** Per-strain flag read by the picker. */
	public boolean locked;

	/** Build a screen-texture path for the strain's name image. */
	public String getNameTexturePath() {
		// Keyed by slug, so "sourdiesel" gives "strain_name_sourdiesel.png".
		return "strain_name_" + slug + ".png";
	}

	/** Build a screen-texture path for the strain's bud image. */
	public String getBudTexturePath() {
		// In every registered strain budSlug equals slug, so this path matches the name texture's
		// suffix.
		return "strain_bud_" + budSlug + ".png";
	}

	/** Build the large particle texture path. */
	public String getLargeParticleTexturePath() {
		// This reuses budSlug rather than a slug of its own, so large particles always follow the
		// bud texture.
		return "texture_particles_large_" + budSlug + ".png";
	}

	/** Build the medium particle texture path. */
	public String getMediumParticleTexturePath() {
		// The medium slug may name another strain: masterkush uses "headband", which gives
		// "texture_particles_medium_headband.png".
		return "texture_particles_medium_" + mediumParticleSlug + ".png";
	}

	/** Build the small particle texture path. */
	public String getSmallParticleTexturePath() {
		// The small slug can differ from the medium one; champagnesupernova uses its own medium
		// texture and the "ogkush" small texture.
		return "texture_particles_small_" + smallParticleSlug + ".png";
	}

	// ── Static registry ──

	private static Strain[] strains;
	/**
	 * This counts the slots createStrains has filled and also serves as the next free index; after
	 * the build it is 13, the array's length.
	 */
	private static int strainCount;
	/**
	 * setSelectedIndex does not range-check this index, so a bad value only fails later, in
	 * getSelected.
	 */
	private static int selectedIndex;
	/**
	 * This static flag guards the one-time build. strainCount is never set back to zero, so a
	 * second build would append past slot 12 and throw ArrayIndexOutOfBoundsException.
	 */
	private static boolean initialized;

	public static void reset() {
		if (!initialized) {
			createStrains();
			initialized = true;
		}
		// This runs on every call, so re-entering the game always selects index 0, the first
		// strain added (sourdiesel).
		selectedIndex = 0;
	}

	/**
	 * Indexes the array directly, so it throws if selectedIndex is outside 0..count-1.
	 */
	public static Strain getSelected() { return strains[selectedIndex]; }
	public static Strain getStrain(int index) { return strains[index]; }
	public static Strain findBySlug(String slug) {
		for (int i = 0; i < strainCount; i++) {
			// compareTo returns 0 only for an exact, case-sensitive match. A null slug throws
			// NullPointerException here.
			if (slug.compareTo(strains[i].slug) == 0) {
				return strains[i];
			}
		}
		// Unknown slugs return null, so callers must check for it.
		return null;
	}
	public static int getSelectedIndex() { return selectedIndex; }
	public static void setSelectedIndex(int index) { selectedIndex = index; }
	public static void selectBySlug(String slug) {
		for (int i = 0; i < strainCount; i++) {
			if (slug.compareTo(strains[i].slug) == 0) {
				// Only the first match is used; slugs are unique in the registry, so at most one
				// can match.
				selectedIndex = i;
				// If nothing matches, the loop ends and the earlier selection is kept.
				return;
			}
		}
	}
	public static int getCount() { return strainCount; }

	// ── Helpers for creating source rect arrays ──

	/** Initialise a 4-slot int[] as an atlas source rect.
	 *  Layout: [x, y, w, h] in px. */
	private static void setRect(int[] rect, int x, int y, int w, int h) {
		// The order is x, y, width, height; for example frameRects[1] covers x 78..153 and y
		// 0..63.
		rect[0] = x; rect[1] = y; rect[2] = w; rect[3] = h;
	}

	/**
	 * One-time call, creates all game Strains.
	 * Each source rect: {x, y, w, h} in atlas pixel coordinates.
	 */
	private static void createStrains() {

		// One frame array object is shared by twelve strains, so editing an entry changes it for
		// all of them; only pineappleexpress builds its own.
		int[][] frameRects = new int[3][4];
		setRect(frameRects[0],   0,  0, 77, 64);
		setRect(frameRects[1],  78,  0, 76, 64);
		setRect(frameRects[2], 155,  0, 62, 64);

		// These species rects are shared the same way; pineappleexpress again has its own copy
		// with slightly different sizes.
		int[][] speciesRects = new int[3][4];
		setRect(speciesRects[0],  0,  0, 40, 30);
		setRect(speciesRects[1],  2, 31, 33, 28);
		setRect(speciesRects[2],  0, 61, 35, 25);
		// The size must equal the number of strain blocks below (13); adding a strain without
		// enlarging this array throws during the build.
		strains = new Strain[13];

		Strain ss = new Strain();
		// Storing first and then incrementing means the order of these blocks fixes each strain's
		// index. Sourdiesel lands at 0, the default selection.
		strains[strainCount++] = ss;
		ss.slug = "sourdiesel";
		ss.budSlug = "sourdiesel";
		ss.mediumParticleSlug = "sourdiesel";
		ss.smallParticleSlug = "sourdiesel";
		ss.budRects = new int[3][4];
		setRect(ss.budRects[0],   1, 1, 198, 123);
		setRect(ss.budRects[1], 200, 1, 143, 124);
		setRect(ss.budRects[2], 344, 1, 104,  95);
		ss.frameRects = frameRects;
		ss.speciesRects = speciesRects;
		// Offsets used in the registry are 0, -3, -5 and -8; here it is 0.
		ss.potencyOffset = 0;
		// The color is a 24-bit RGB value with no alpha byte.
		ss.color = 0xCD2727;
		ss.nameResId = R.string.strain_name_sourdiesel;
		ss.speciesResId = R.string.species_sativa;
		// locked is never assigned in this method, so every strain keeps Java's default of false.
		ss.descResId = R.string.strain_desc_sourdiesel;
		
		Strain mk = new Strain();
		strains[strainCount++] = mk;
		mk.slug = "masterkush";
		mk.budSlug = "masterkush";
		mk.mediumParticleSlug = "headband";
		mk.smallParticleSlug = "headband";
		mk.budRects = new int[3][4];
		// Each strain has its own bud atlas, so these rects start again at the atlas origin
		// instead of following on from the previous strain's.
		setRect(mk.budRects[0],   0, 0, 213, 120);
		setRect(mk.budRects[1], 214, 0, 136, 112);
		setRect(mk.budRects[2], 352, 0,  94,  80);
		mk.frameRects = frameRects;
		mk.speciesRects = speciesRects;
		mk.potencyOffset = 0;
		mk.color = 0x009C0F;
		mk.nameResId = R.string.strain_name_masterkush;
		mk.speciesResId = R.string.species_indica;
		mk.descResId = R.string.strain_desc_masterkush;
		
		Strain hb = new Strain();
		strains[strainCount++] = hb;
		hb.slug = "headband";
		hb.budSlug = "headband";
		hb.mediumParticleSlug = "headband";
		hb.smallParticleSlug = "headband";
		hb.budRects = new int[3][4];
		setRect(hb.budRects[0],   1, 1, 196, 121);
		setRect(hb.budRects[1], 202, 5, 137, 119);
		setRect(hb.budRects[2], 354, 6,  88, 102);
		hb.frameRects = frameRects;
		hb.speciesRects = speciesRects;
		hb.potencyOffset = 0;
		hb.color = 0xFF8400;
		hb.nameResId = R.string.strain_name_headband;
		hb.speciesResId = R.string.species_hybrid;
		hb.descResId = R.string.strain_desc_headband;
		
		Strain tw = new Strain();
		strains[strainCount++] = tw;
		tw.slug = "trainwreck";
		tw.budSlug = "trainwreck";
		tw.mediumParticleSlug = "headband";
		tw.smallParticleSlug = "headband";
		tw.budRects = new int[3][4];
		setRect(tw.budRects[0],   0, 0, 224, 109);
		setRect(tw.budRects[1], 226, 0, 134,  92);
		setRect(tw.budRects[2], 362, 0,  82,  84);
		tw.frameRects = frameRects;
		tw.speciesRects = speciesRects;
		tw.potencyOffset = 0;
		tw.color = 0x2D32FF;
		tw.nameResId = R.string.strain_name_trainwreck;
		tw.speciesResId = R.string.species_sativa;
		tw.descResId = R.string.strain_desc_trainwreck;
		
		Strain ok = new Strain();
		strains[strainCount++] = ok;
		ok.slug = "ogkush";
		ok.budSlug = "ogkush";
		ok.mediumParticleSlug = "ogkush";
		ok.smallParticleSlug = "ogkush";
		ok.budRects = new int[3][4];
		setRect(ok.budRects[0],   0, 0, 146, 128);
		setRect(ok.budRects[1], 148, 0, 145, 100);
		setRect(ok.budRects[2], 295, 0, 101,  83);
		ok.frameRects = frameRects;
		ok.speciesRects = speciesRects;
		// Ogkush and blueberrydiesel share the lowest offset in the registry, -8.
		ok.potencyOffset = -8;
		ok.color = 0x289B26;
		ok.nameResId = R.string.strain_name_ogkush;
		ok.speciesResId = R.string.species_indica;
		ok.descResId = R.string.strain_desc_ogkush;
		
		Strain wwd = new Strain();
		strains[strainCount++] = wwd;
		wwd.slug = "whitewidow";
		wwd.budSlug = "whitewidow";
		wwd.mediumParticleSlug = "headband";
		wwd.smallParticleSlug = "headband";
		wwd.budRects = new int[3][4];
		setRect(wwd.budRects[0],   0, 0, 219, 113);
		setRect(wwd.budRects[1], 225, 0, 129, 113);
		setRect(wwd.budRects[2], 356, 0,  85,  85);
		wwd.frameRects = frameRects;
		wwd.speciesRects = speciesRects;
		wwd.potencyOffset = -5;
		wwd.color = 0xCCCCCC;
		wwd.nameResId = R.string.strain_name_whitewidow;
		wwd.speciesResId = R.string.species_hybrid;
		wwd.descResId = R.string.strain_desc_whitewidow;
		
		Strain bdd = new Strain();
		strains[strainCount++] = bdd;
		bdd.slug = "blueberrydiesel";
		bdd.budSlug = "blueberrydiesel";
		bdd.mediumParticleSlug = "ogkush";
		bdd.smallParticleSlug = "ogkush";
		bdd.budRects = new int[3][4];
		setRect(bdd.budRects[0],   0, 0, 223, 103);
		setRect(bdd.budRects[1], 226, 0, 148,  95);
		setRect(bdd.budRects[2], 387, 0, 100,  87);
		bdd.frameRects = frameRects;
		bdd.speciesRects = speciesRects;
		bdd.potencyOffset = -8;
		bdd.color = 0x7F47CE;
		bdd.nameResId = R.string.strain_name_blueberrydiesel;
		bdd.speciesResId = R.string.species_sativa;
		bdd.descResId = R.string.strain_desc_blueberrydiesel;
		
		Strain cs = new Strain();
		strains[strainCount++] = cs;
		cs.slug = "champagnesupernova";
		cs.budSlug = "champagnesupernova";
		cs.mediumParticleSlug = "champagnesupernova";
		cs.smallParticleSlug = "ogkush";
		cs.budRects = new int[3][4];
		setRect(cs.budRects[0],   0, 0, 169, 128);
		setRect(cs.budRects[1], 173, 0, 166,  96);
		setRect(cs.budRects[2], 341, 0, 104,  83);
		cs.frameRects = frameRects;
		cs.speciesRects = speciesRects;
		cs.potencyOffset = 0;
		cs.color = 0xCECF72;
		cs.nameResId = R.string.strain_name_champagnesupernova;
		cs.speciesResId = R.string.species_indica;
		cs.descResId = R.string.strain_desc_champagnesupernova;
		
		Strain bdr = new Strain();
		strains[strainCount++] = bdr;
		bdr.slug = "bluedream";
		bdr.budSlug = "bluedream";
		bdr.mediumParticleSlug = "headband";
		bdr.smallParticleSlug = "headband";
		bdr.budRects = new int[3][4];
		setRect(bdr.budRects[0],   0, 0, 170, 128);
		setRect(bdr.budRects[1], 177, 0, 163,  97);
		setRect(bdr.budRects[2], 348, 0, 106,  90);
		bdr.frameRects = frameRects;
		bdr.speciesRects = speciesRects;
		bdr.potencyOffset = -5;
		bdr.color = 0x5CCEC7;
		bdr.nameResId = R.string.strain_name_bluedream;
		bdr.speciesResId = R.string.species_sativa;
		bdr.descResId = R.string.strain_desc_bluedream;
		
		Strain gc = new Strain();
		strains[strainCount++] = gc;
		gc.slug = "greencrack";
		gc.budSlug = "greencrack";
		gc.mediumParticleSlug = "ogkush";
		gc.smallParticleSlug = "ogkush";
		gc.budRects = new int[3][4];
		setRect(gc.budRects[0],   0, 0, 160, 128);
		// The second and third bud rects here are the same numbers as sourdiesel's.
		setRect(gc.budRects[1], 200, 1, 143, 124);
		setRect(gc.budRects[2], 344, 1, 104,  95);
		gc.frameRects = frameRects;
		gc.speciesRects = speciesRects;
		gc.potencyOffset = -5;
		gc.color = 0x289B26;
		gc.nameResId = R.string.strain_name_greencrack;
		gc.speciesResId = R.string.species_sativa;
		gc.descResId = R.string.strain_desc_greencrack;
		
		Strain pmk = new Strain();
		strains[strainCount++] = pmk;
		pmk.slug = "purplemasterkush";
		pmk.budSlug = "purplemasterkush";
		pmk.mediumParticleSlug = "headband";
		pmk.smallParticleSlug = "headband";
		pmk.budRects = new int[3][4];
		setRect(pmk.budRects[0],   0, 0, 169, 128);
		setRect(pmk.budRects[1], 202, 5, 137, 119);
		setRect(pmk.budRects[2], 354, 6,  88, 102);
		pmk.frameRects = frameRects;
		pmk.speciesRects = speciesRects;
		pmk.potencyOffset = -3;
		pmk.color = 0x7F47CE;
		pmk.nameResId = R.string.strain_name_purplemasterkush;
		pmk.speciesResId = R.string.species_indica;
		pmk.descResId = R.string.strain_desc_purplemasterkush;
		
		Strain jh = new Strain();
		strains[strainCount++] = jh;
		jh.slug = "jackherer";
		jh.budSlug = "jackherer";
		jh.mediumParticleSlug = "sourdiesel";
		jh.smallParticleSlug = "sourdiesel";
		jh.budRects = new int[3][4];
		setRect(jh.budRects[0],   0, 0, 189, 128);
		setRect(jh.budRects[1], 200, 1, 143, 124);
		setRect(jh.budRects[2], 344, 1, 104,  95);
		jh.frameRects = frameRects;
		jh.speciesRects = speciesRects;
		jh.potencyOffset = -5;
		jh.color = 0xCCCCCC;
		jh.nameResId = R.string.strain_name_jackherer;
		jh.speciesResId = R.string.species_sativa;
		jh.descResId = R.string.strain_desc_jackherer;
		
		Strain pe = new Strain();
		strains[strainCount++] = pe;
		pe.slug = "pineappleexpress";
		pe.budSlug = "pineappleexpress";
		pe.mediumParticleSlug = "pineappleexpress";
		pe.smallParticleSlug = "pineappleexpress";
		pe.budRects = new int[3][4];
		setRect(pe.budRects[0],   0,   0, 223, 105);
		setRect(pe.budRects[1], 224,   0, 141, 105);
		setRect(pe.budRects[2], 367,   0,  96,  86);
		// A fresh array, so changes to these frame rects do not affect the twelve strains that
		// share the common one.
		pe.frameRects = new int[3][4];
		setRect(pe.frameRects[0],   0,  0, 73, 59);
		setRect(pe.frameRects[1],  75,  0, 68, 58);
		setRect(pe.frameRects[2], 145,  0, 77, 59);
		pe.speciesRects = new int[3][4];
		setRect(pe.speciesRects[0],  0,  0, 38, 29);
		setRect(pe.speciesRects[1],  0, 31, 37, 27);
		setRect(pe.speciesRects[2],  0, 60, 34, 29);
		pe.potencyOffset = 0;
		pe.color = 0xF3FC00;
		pe.nameResId = R.string.strain_name_pineappleexpress;
		pe.speciesResId = R.string.species_hybrid;
		pe.descResId = R.string.strain_desc_pineappleexpress;
	}
}
