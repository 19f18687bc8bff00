/*
 * Holds nothing but public static int arrays, one per field, and the class is abstract with no
 * methods, so code uses it only by reading these fields. Within every array the values are
 * strictly ascending, so the 1684xxxx group always comes before the 2130xxxxxx group. Many values
 * recur in several arrays at different positions, so an entry's index belongs to its array and not
 * to its value. The references are final, yet the elements stay writable to any code that reaches
 * them, and inserting a value shifts the index of every later entry.
 */
package app.attrs;

public abstract class StyleableAttributes {
    /**
     * Two entries, and both reappear in widgetAttributes at indices 5 and 10.
     */
    public static final int[] appAttributes = {
            2130968744,
            2130970002
    };
    /**
     * The pair 2130969697, 2130969705 also sits side by side in cardAttributes, drawerAttributes,
     * lineAttributes, mapAttributes, progressAttributes, switchAttributes, themeAttributes and
     * viewAttributes, at a different index in each.
     */
    public static final int[] bannerAttributes = {
            2130969697,
            2130969705
    };
    /**
     * 27 entries, all from the higher group; 2130968671 to 2130968687 runs without gaps except
     * that 2130968676 is absent, so those 16 values fill indices 2 to 17.
     */
    public static final int[] buttonAttributes = {
            2130968647,
            2130968659,
            2130968671,
            2130968672,
            2130968673,
            2130968674,
            2130968675,
            2130968677,
            2130968678,
            2130968679,
            2130968680,
            2130968681,
            2130968682,
            2130968683,
            2130968684,
            2130968685,
            2130968686,
            2130968687,
            2130969187,
            2130969188,
            2130969281,
            2130969454,
            2130969460,
            2130969584,
            2130969586,
            2130970005,
            2130970006
    };
    /**
     * 24 entries: three from the lower group at indices 0 to 2, then 21 from the higher group;
     * indices 0 to 4 hold the same values as in lineAttributes.
     */
    public static final int[] cardAttributes = {
            16843039,
            16843040,
            16843840,
            2130968669,
            2130968694,
            2130968695,
            2130968696,
            2130968697,
            2130968698,
            2130968700,
            2130968701,
            2130968702,
            2130968703,
            2130969161,
            2130969401,
            2130969402,
            2130969403,
            2130969598,
            2130969600,
            2130969601,
            2130969605,
            2130969697,
            2130969705,
            2130969709
    };
    /**
     * Indices 1 and 2 match colorAttributes, and only index 0 differs: 16843958 here against
     * 16842804 there.
     */
    public static final int[] checkAttributes = {
            16843958,
            16844159,
            2130969376
    };
    public static final int[] chipAttributes = {
            16843071,
            16843072,
            2130968759,
            2130968760,
            2130968761,
            2130968763,
            2130968764,
            2130968765,
            2130968928,
            2130968929,
            2130968931,
            2130968932,
            2130968934
    };
    /**
     * Index 0, 16842804, also opens drawerAttributes and titleAttributes.
     */
    public static final int[] colorAttributes = {
            16842804,
            16844159,
            2130969376
    };
    /**
     * Five entries; none of these values occurs in another array of this class.
     */
    public static final int[] cornerAttributes = {
            2130969397,
            2130969399,
            2130969575,
            2130969784,
            2130969932
    };
    /**
     * 2130969005 is skipped between indices 2 and 3.
     */
    public static final int[] dataAttributes = {
            2130968998,
            2130969003,
            2130969004,
            2130969006,
            2130969284
    };
    /**
     * Eleven consecutive values, so index i holds 2130968767 + i; for example, index 4 holds
     * 2130968771.
     */
    public static final int[] dialogAttributes = {
            2130968767,
            2130968768,
            2130968769,
            2130968770,
            2130968771,
            2130968772,
            2130968773,
            2130968774,
            2130968775,
            2130968776,
            2130968777
    };
    /**
     * 42 entries, seven from the lower group; 2130968786 and 2130968791 recur in viewAttributes at
     * indices 2 and 6.
     */
    public static final int[] drawerAttributes = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968786,
            2130968787,
            2130968791,
            2130968792,
            2130968795,
            2130968796,
            2130968797,
            2130968799,
            2130968800,
            2130968801,
            2130968802,
            2130968803,
            2130968804,
            2130968805,
            2130968810,
            2130968811,
            2130968812,
            2130968814,
            2130968830,
            2130968831,
            2130968832,
            2130968833,
            2130968834,
            2130968835,
            2130968836,
            2130969055,
            2130969175,
            2130969200,
            2130969204,
            2130969673,
            2130969697,
            2130969705,
            2130969718,
            2130969881,
            2130969896
    };
    /**
     * Seven entries; 2130969694 and 2130969731 reappear as indices 2 and 3 of tabAttributes.
     */
    public static final int[] fabAttributes = {
            2130968785,
            2130968806,
            2130968807,
            2130968808,
            2130969694,
            2130969730,
            2130969731
    };
    /**
     * One entry at index 0; the same value is index 1 of inputAttributes.
     */
    public static final int[] fontAttributes = {
            2130969432
    };
    public static final int[] gridAttributes = {
            2130968826,
            2130968829
    };
    public static final int[] groupAttributes = {
            2130968699
    };
    /**
     * Three consecutive values, 2130969364 to 2130969366, at indices 0 to 2.
     */
    public static final int[] iconAttributes = {
            2130969364,
            2130969365,
            2130969366
    };
    public static final int[] inputAttributes = {
            2130968827,
            2130969432,
            2130969695
    };
    /**
     * Ten entries from 2130968940 to 2130968950 without 2130968945, which appears in
     * switchAttributes instead; from 2130968946 on, each value sits one index lower than its
     * offset, so 2130968950 is at index 9.
     */
    public static final int[] keyAttributes = {
            2130968940,
            2130968941,
            2130968942,
            2130968943,
            2130968944,
            2130968946,
            2130968947,
            2130968948,
            2130968949,
            2130968950
    };
    /**
     * Eight entries: the five that open cardAttributes, then 2130968939, then the pair shared with
     * bannerAttributes.
     */
    public static final int[] lineAttributes = {
            16843039,
            16843040,
            16843840,
            2130968669,
            2130968694,
            2130968939,
            2130969697,
            2130969705
    };
    /**
     * 24 entries; indices 4 to 11 hold the consecutive run 2130969071 to 2130969078.
     */
    public static final int[] listAttributes = {
            2130968841,
            2130968842,
            2130968843,
            2130968935,
            2130969071,
            2130969072,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969078,
            2130969086,
            2130969152,
            2130969459,
            2130969681,
            2130969683,
            2130969774,
            2130969931,
            2130969933,
            2130969934,
            2130969941,
            2130969944,
            2130969961
    };
    /**
     * Ten entries; 2130969038 also appears in navAttributes, progressAttributes, switchAttributes
     * and windowAttributes.
     */
    public static final int[] mapAttributes = {
            16843039,
            2130968616,
            2130968639,
            2130968666,
            2130968669,
            2130968670,
            2130969038,
            2130969452,
            2130969697,
            2130969705
    };
    public static final int[] menuAttributes = {
            2130969294,
            2130969295
    };
    /**
     * 27 entries from 2130969797 to 2130969825 with 2130969819 and 2130969822 left out; for
     * example, 2130969820 sits at index 22, not 23.
     */
    public static final int[] motionAttributes = {
            2130969797,
            2130969798,
            2130969799,
            2130969800,
            2130969801,
            2130969802,
            2130969803,
            2130969804,
            2130969805,
            2130969806,
            2130969807,
            2130969808,
            2130969809,
            2130969810,
            2130969811,
            2130969812,
            2130969813,
            2130969814,
            2130969815,
            2130969816,
            2130969817,
            2130969818,
            2130969820,
            2130969821,
            2130969823,
            2130969824,
            2130969825
    };
    /**
     * Seven entries, sharing 2130969175 and 2130969718 with drawerAttributes and
     * progressAttributes.
     */
    public static final int[] navAttributes = {
            2130968840,
            2130969038,
            2130969079,
            2130969080,
            2130969175,
            2130969718,
            2130969722
    };
    public static final int[] pickerAttributes = {
            2130968692,
            2130968693
    };
    /**
     * 17 entries; index 0, 16842766, also opens tabAttributes and themeAttributes.
     */
    public static final int[] progressAttributes = {
            16842766,
            2130968669,
            2130968670,
            2130968707,
            2130969038,
            2130969055,
            2130969094,
            2130969095,
            2130969175,
            2130969189,
            2130969457,
            2130969643,
            2130969673,
            2130969697,
            2130969705,
            2130969718,
            2130970000
    };
    /**
     * Its single value equals index 0 of pickerAttributes.
     */
    public static final int[] rangeAttributes = {
            2130968692
    };
    public static final int[] ratingAttributes = {
            2130969264,
            2130969377
    };
    /**
     * 16 entries, twelve of them from the lower group, more than in any other array here.
     */
    public static final int[] searchAttributes = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969141,
            2130969150,
            2130969836,
            2130969891
    };
    /**
     * Three entries, two from the lower group and one from the higher.
     */
    public static final int[] sliderAttributes = {
            16843017,
            16843264,
            2130969154
    };
    /**
     * Seven entries; indices 3 to 6 are the consecutive run 2130969725 to 2130969728.
     */
    public static final int[] spinnerAttributes = {
            16843296,
            16843916,
            2130969029,
            2130969725,
            2130969726,
            2130969727,
            2130969728
    };
    public static final int[] stateAttributes = {
            2130969886
    };
    /**
     * 22 entries; indices 1 to 4 hold 16843191 to 16843194, the same four values that open
     * toolbarAttributes.
     */
    public static final int[] switchAttributes = {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968669,
            2130968670,
            2130968945,
            2130969038,
            2130969197,
            2130969201,
            2130969202,
            2130969203,
            2130969205,
            2130969206,
            2130969673,
            2130969697,
            2130969705,
            2130969775,
            2130969776,
            2130969946
    };
    public static final int[] tabAttributes = {
            16842766,
            2130968784,
            2130969694,
            2130969731
    };
    /**
     * Eleven entries, ending in the consecutive run 2130970031 to 2130970033 at indices 8 to 10.
     */
    public static final int[] textAttributes = {
            16843277,
            2130968669,
            2130968976,
            2130968977,
            2130968978,
            2130968979,
            2130969582,
            2130969657,
            2130970031,
            2130970032,
            2130970033
    };
    /**
     * 74 entries, the longest array in this class; indices 0 to 6 come from the lower group.
     */
    public static final int[] themeAttributes = {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130968717,
            2130968718,
            2130968719,
            2130968720,
            2130968721,
            2130968722,
            2130968723,
            2130968724,
            2130968725,
            2130968726,
            2130968727,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
            2130968955,
            2130968956,
            2130968959,
            2130968960,
            2130969045,
            2130969046,
            2130969047,
            2130969048,
            2130969049,
            2130969050,
            2130969051,
            2130969052,
            2130969058,
            2130969059,
            2130969060,
            2130969061,
            2130969062,
            2130969063,
            2130969065,
            2130969066,
            2130969070,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969609,
            2130969610,
            2130969611,
            2130969612,
            2130969613,
            2130969623,
            2130969624,
            2130969625,
            2130969639,
            2130969640,
            2130969641,
            2130969697,
            2130969705,
            2130969756,
            2130969757,
            2130969758,
            2130969759,
            2130969760,
            2130969761,
            2130969762,
            2130969788,
            2130969789,
            2130969790
    };
    public static final int[] titleAttributes = {
            16842804,
            2130969053,
            2130969054
    };
    /**
     * Ten entries; the first four match indices 1 to 4 of switchAttributes.
     */
    public static final int[] toolbarAttributes = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969245,
            2130969257,
            2130969258,
            2130969265,
            2130969266,
            2130969271
    };
    /**
     * 13 entries; 2130969775 and 2130969776 at indices 11 and 12 also appear in switchAttributes.
     */
    public static final int[] viewAttributes = {
            16843237,
            2130968762,
            2130968786,
            2130968788,
            2130968789,
            2130968790,
            2130968791,
            2130969673,
            2130969697,
            2130969705,
            2130969766,
            2130969775,
            2130969776
    };
    /**
     * Eleven entries, including both values of appAttributes at indices 5 and 10.
     */
    public static final int[] widgetAttributes = {
            16843015,
            2130968734,
            2130968736,
            2130968738,
            2130968739,
            2130968744,
            2130968778,
            2130968793,
            2130969057,
            2130969064,
            2130970002
    };
    /**
     * Nine entries; indices 5 to 7 are the consecutive run 2130969369 to 2130969371.
     */
    public static final int[] windowAttributes = {
            16842964,
            16843919,
            16844096,
            2130969038,
            2130969069,
            2130969369,
            2130969370,
            2130969371,
            2130969773
    };
}
