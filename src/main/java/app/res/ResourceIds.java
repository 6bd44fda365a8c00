/*
 * Declares constant data in two groups: a run of int constants holding small non-negative values
 * from 0 to 124, and a set of int arrays of large ints in ascending order. The class has no
 * methods, so other code reads a constant or an array directly, and the arrays are the only shared
 * state. Every INDEX value is below 125, the length of the longest array, so each one is a valid
 * position in at least that array.
 */
package app.res;

// Resource Values Class
public final class ResourceIds {
    /**
     * Each INDEX name holds the constant's value and then a running count of constants with that
     * value, in declaration order, so INDEX_1_1 and INDEX_1_2 both equal 1 and are the first and
     * second such names. These are static final ints with constant initializers, so Java copies
     * their values into the classes that read them at compile time; a changed value reaches those
     * classes only when they are recompiled too.
     */
    public final static int INDEX_1_1 = 1;
    public final static int INDEX_7_1 = 7;
    public final static int INDEX_3_1 = 3;
    public final static int INDEX_22_1 = 22;
    public final static int INDEX_1_2 = 1;
    /**
     * The values 114 to 124 (this one, INDEX_124_1, INDEX_122_1 and the others above 100) are at
     * least the length of every array below except ATTRS_1010057_125, whose last position is 124;
     * used as positions, they are in range for that array alone.
     */
    public final static int INDEX_121_1 = 121;
    public final static int INDEX_6_1 = 6;
    public final static int INDEX_19_1 = 19;
    public final static int INDEX_2_1 = 2;
    public final static int INDEX_9_1 = 9;
    public final static int INDEX_25_1 = 25;
    public final static int INDEX_16_1 = 16;
    public final static int INDEX_4_1 = 4;
    public final static int INDEX_17_1 = 17;
    public final static int INDEX_20_1 = 20;
    public final static int INDEX_3_2 = 3;
    /**
     * Zero repeats more than any other value: INDEX_0_1 through INDEX_0_26 all equal 0. Because
     * many names share one value, a switch cannot list two of them as separate case labels, since
     * Java rejects duplicate case constants.
     */
    public final static int INDEX_0_1 = 0;
    public final static int INDEX_12_1 = 12;
    public final static int INDEX_1_3 = 1;
    public final static int INDEX_1_4 = 1;
    public final static int INDEX_10_1 = 10;
    public final static int INDEX_1_5 = 1;
    public final static int INDEX_4_2 = 4;
    public final static int INDEX_6_2 = 6;
    public final static int INDEX_1_6 = 1;
    public final static int INDEX_9_2 = 9;
    public final static int INDEX_3_3 = 3;
    public final static int INDEX_4_3 = 4;
    public final static int INDEX_15_1 = 15;
    public final static int INDEX_13_1 = 13;
    public final static int INDEX_12_2 = 12;
    public final static int INDEX_6_3 = 6;
    public final static int INDEX_1_7 = 1;
    public final static int INDEX_5_1 = 5;
    public final static int INDEX_15_2 = 15;
    public final static int INDEX_4_4 = 4;
    public final static int INDEX_124_1 = 124;
    public final static int INDEX_7_2 = 7;
    public final static int INDEX_7_3 = 7;
    public final static int INDEX_12_3 = 12;
    public final static int INDEX_13_2 = 13;
    public final static int INDEX_3_4 = 3;
    public final static int INDEX_2_2 = 2;
    public final static int INDEX_11_1 = 11;
    public final static int INDEX_0_2 = 0;
    public final static int INDEX_3_5 = 3;
    public final static int INDEX_6_4 = 6;
    public final static int INDEX_5_2 = 5;
    public final static int INDEX_1_8 = 1;
    public final static int INDEX_9_3 = 9;
    public final static int INDEX_21_1 = 21;
    public final static int INDEX_122_1 = 122;
    public final static int INDEX_2_3 = 2;
    public final static int INDEX_19_2 = 19;
    public final static int INDEX_0_3 = 0;
    public final static int INDEX_0_4 = 0;
    public final static int INDEX_4_5 = 4;
    public final static int INDEX_3_6 = 3;
    public final static int INDEX_4_6 = 4;
    public final static int INDEX_7_4 = 7;
    public final static int INDEX_5_3 = 5;
    public final static int INDEX_4_7 = 4;
    public final static int INDEX_11_2 = 11;
    public final static int INDEX_6_5 = 6;
    public final static int INDEX_27_1 = 27;
    public final static int INDEX_3_7 = 3;
    public final static int INDEX_2_4 = 2;
    public final static int INDEX_10_2 = 10;
    public final static int INDEX_0_5 = 0;
    public final static int INDEX_6_6 = 6;
    public final static int INDEX_1_9 = 1;
    public final static int INDEX_2_5 = 2;
    public final static int INDEX_114_1 = 114;
    public final static int INDEX_2_6 = 2;
    public final static int INDEX_11_3 = 11;
    public final static int INDEX_0_6 = 0;
    public final static int INDEX_1_10 = 1;
    public final static int INDEX_5_4 = 5;
    public final static int INDEX_20_2 = 20;
    public final static int INDEX_5_5 = 5;
    public final static int INDEX_29_1 = 29;
    public final static int INDEX_0_7 = 0;
    public final static int INDEX_119_1 = 119;
    public final static int INDEX_18_1 = 18;
    public final static int INDEX_8_1 = 8;
    public final static int INDEX_14_1 = 14;
    public final static int INDEX_13_3 = 13;
    public final static int INDEX_10_3 = 10;
    public final static int INDEX_0_8 = 0;
    public final static int INDEX_10_4 = 10;
    public final static int INDEX_12_4 = 12;
    public final static int INDEX_8_2 = 8;
    public final static int INDEX_5_6 = 5;
    public final static int INDEX_3_8 = 3;
    public final static int INDEX_17_2 = 17;
    public final static int INDEX_4_8 = 4;
    public final static int INDEX_7_5 = 7;
    public final static int INDEX_3_9 = 3;
    public final static int INDEX_1_11 = 1;
    public final static int INDEX_0_9 = 0;
    public final static int INDEX_2_7 = 2;
    public final static int INDEX_13_4 = 13;
    public final static int INDEX_26_1 = 26;
    public final static int INDEX_22_2 = 22;
    public final static int INDEX_16_2 = 16;
    public final static int INDEX_1_12 = 1;
    public final static int INDEX_2_8 = 2;
    public final static int INDEX_2_9 = 2;
    public final static int INDEX_8_3 = 8;
    public final static int INDEX_120_1 = 120;
    public final static int INDEX_5_7 = 5;
    public final static int INDEX_3_10 = 3;
    public final static int INDEX_11_4 = 11;
    /**
     * 84 is the only value between 30 and 113; like the values above 113, it is in range only for
     * ATTRS_1010057_125, the one array longer than 30 elements.
     */
    public final static int INDEX_84_1 = 84;
    public final static int INDEX_11_5 = 11;
    public final static int INDEX_1_13 = 1;
    public final static int INDEX_8_4 = 8;
    public final static int INDEX_14_2 = 14;
    public final static int INDEX_5_8 = 5;
    public final static int INDEX_12_5 = 12;
    public final static int INDEX_2_10 = 2;
    public final static int INDEX_16_3 = 16;
    public final static int INDEX_0_10 = 0;
    public final static int INDEX_13_5 = 13;
    public final static int INDEX_0_11 = 0;
    public final static int INDEX_24_1 = 24;
    public final static int INDEX_14_3 = 14;
    public final static int INDEX_4_9 = 4;
    public final static int INDEX_7_6 = 7;
    public final static int INDEX_9_4 = 9;
    public final static int INDEX_0_12 = 0;
    public final static int INDEX_7_7 = 7;
    public final static int INDEX_13_6 = 13;
    public final static int INDEX_0_13 = 0;
    public final static int INDEX_12_6 = 12;
    public final static int INDEX_3_11 = 3;
    public final static int INDEX_4_10 = 4;
    public final static int INDEX_1_14 = 1;
    public final static int INDEX_17_3 = 17;
    public final static int INDEX_3_12 = 3;
    public final static int INDEX_2_11 = 2;
    public final static int INDEX_0_14 = 0;
    public final static int INDEX_10_5 = 10;
    public final static int INDEX_5_9 = 5;
    public final static int INDEX_123_1 = 123;
    public final static int INDEX_8_5 = 8;
    public final static int INDEX_10_6 = 10;
    public final static int INDEX_0_15 = 0;
    public final static int INDEX_9_5 = 9;
    public final static int INDEX_1_15 = 1;
    public final static int INDEX_18_2 = 18;
    public final static int INDEX_0_16 = 0;
    public final static int INDEX_5_10 = 5;
    public final static int INDEX_0_17 = 0;
    public final static int INDEX_2_12 = 2;
    public final static int INDEX_10_7 = 10;
    public final static int INDEX_13_7 = 13;
    public final static int INDEX_22_3 = 22;
    public final static int INDEX_27_2 = 27;
    public final static int INDEX_6_7 = 6;
    public final static int INDEX_0_18 = 0;
    public final static int INDEX_14_4 = 14;
    public final static int INDEX_23_1 = 23;
    public final static int INDEX_2_13 = 2;
    public final static int INDEX_3_13 = 3;
    public final static int INDEX_8_6 = 8;
    public final static int INDEX_116_1 = 116;
    public final static int INDEX_1_16 = 1;
    public final static int INDEX_7_8 = 7;
    public final static int INDEX_2_14 = 2;
    public final static int INDEX_0_19 = 0;
    public final static int INDEX_0_20 = 0;
    public final static int INDEX_0_21 = 0;
    public final static int INDEX_4_11 = 4;
    public final static int INDEX_2_15 = 2;
    public final static int INDEX_18_3 = 18;
    public final static int INDEX_11_6 = 11;
    public final static int INDEX_0_22 = 0;
    public final static int INDEX_21_2 = 21;
    public final static int INDEX_28_1 = 28;
    public final static int INDEX_5_11 = 5;
    public final static int INDEX_2_16 = 2;
    public final static int INDEX_3_14 = 3;
    public final static int INDEX_2_17 = 2;
    public final static int INDEX_4_12 = 4;
    public final static int INDEX_14_5 = 14;
    public final static int INDEX_1_17 = 1;
    public final static int INDEX_3_15 = 3;
    public final static int INDEX_5_12 = 5;
    public final static int INDEX_115_1 = 115;
    public final static int INDEX_25_2 = 25;
    public final static int INDEX_15_3 = 15;
    public final static int INDEX_4_13 = 4;
    public final static int INDEX_6_8 = 6;
    public final static int INDEX_0_23 = 0;
    public final static int INDEX_0_24 = 0;
    public final static int INDEX_28_2 = 28;
    public final static int INDEX_26_2 = 26;
    public final static int INDEX_20_3 = 20;
    public final static int INDEX_15_4 = 15;
    public final static int INDEX_118_1 = 118;
    public final static int INDEX_3_16 = 3;
    public final static int INDEX_17_4 = 17;
    public final static int INDEX_14_6 = 14;
    public final static int INDEX_9_6 = 9;
    public final static int INDEX_1_18 = 1;
    public final static int INDEX_12_7 = 12;
    public final static int INDEX_2_18 = 2;
    public final static int INDEX_1_19 = 1;
    public final static int INDEX_0_25 = 0;
    public final static int INDEX_1_20 = 1;
    public final static int INDEX_8_7 = 8;
    public final static int INDEX_7_9 = 7;
    public final static int INDEX_117_1 = 117;
    public final static int INDEX_2_19 = 2;
    public final static int INDEX_0_26 = 0;
    public final static int INDEX_1_21 = 1;
    public final static int INDEX_3_17 = 3;
    /**
     * The last INDEX constant. Under the naming rule a further constant equal to 15 would be
     * INDEX_15_6, because INDEX_15_1 to INDEX_15_5 already exist.
     */
    public final static int INDEX_15_5 = 15;

    /**
     * Each ATTRS name joins the first element, written in hexadecimal, with the array's length:
     * 2130903099 is 0x7F03003B and this array holds 29 elements, so its valid positions run from 0
     * to 28. Every array here is strictly ascending with no repeats, which Arrays.binarySearch
     * needs to find a member; an element added out of order would make such a search miss. The
     * final keyword fixes only the reference, so any code can overwrite an element and every
     * reader of this shared array sees the change.
     */
    public final static int[] ATTRS_7F03003B_29 = {2130903099, 2130903106, 2130903107, 2130903242, 2130903243,
            2130903244, 2130903245, 2130903246, 2130903247, 2130903283, 2130903300, 2130903301, 2130903325,
            2130903410, 2130903416, 2130903422, 2130903423, 2130903426, 2130903437, 2130903456, 2130903563,
            2130903618, 2130903661, 2130903668, 2130903669, 2130903744, 2130903747, 2130903833, 2130903843};
    /**
     * Its only element, at position 0, is also the first element of ATTRS_10100B3_4. The two names
     * share a prefix because of that first element, not because their contents match.
     */
    public final static int[] ATTRS_10100B3_1 = {16842931};
    public final static int[] ATTRS_101013F_1 = {16843071};
    /**
     * Shares its first two elements with ATTRS_7F03003B_29 and then diverges, so one position
     * picks different elements in the two arrays: position 2 is 2130903207 here and 2130903107
     * there.
     */
    public final static int[] ATTRS_7F03003B_6 = {2130903099, 2130903106, 2130903207, 2130903410, 2130903747,
            2130903843};
    public final static int[] ATTRS_7F030130_2 = {2130903344, 2130903443};
    public final static int[] ATTRS_10100F2_8 = {16842994, 2130903155, 2130903156, 2130903552, 2130903553,
            2130903615, 2130903708, 2130903710};
    public final static int[] ATTRS_1010119_4 = {16843033, 2130903723, 2130903831, 2130903832};
    public final static int[] ATTRS_1010142_4 = {16843074, 2130903828, 2130903829, 2130903830};
    /**
     * ATTRS_1010034_7 and ATTRS_1010034_21 both start with 16842804, so only the length suffix
     * tells their names apart; after position 0 their contents differ.
     */
    public final static int[] ATTRS_1010034_7 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    public final static int[] ATTRS_1010034_21 = {16842804, 2130903092, 2130903093, 2130903094, 2130903095,
            2130903096, 2130903309, 2130903310, 2130903311, 2130903312, 2130903314, 2130903315, 2130903316,
            2130903317, 2130903367, 2130903389, 2130903397, 2130903477, 2130903546, 2130903786, 2130903814};
    /**
     * The longest array, with 125 elements at positions 0 to 124, and the only one where the INDEX
     * values 84 and 114 to 124 are in range. Its first two elements are from the smaller range of
     * values and the other 123 from the larger.
     */
    public final static int[] ATTRS_1010057_125 = {16842839, 16842926, 2130903040, 2130903041, 2130903042,
            2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050,
            2130903051, 2130903052, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059,
            2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067,
            2130903068, 2130903069, 2130903070, 2130903074, 2130903075, 2130903076, 2130903077, 2130903078,
            2130903091, 2130903131, 2130903148, 2130903149, 2130903150, 2130903151, 2130903152, 2130903157,
            2130903158, 2130903170, 2130903177, 2130903213, 2130903214, 2130903215, 2130903216, 2130903217,
            2130903218, 2130903219, 2130903226, 2130903227, 2130903233, 2130903255, 2130903297, 2130903298,
            2130903299, 2130903302, 2130903304, 2130903319, 2130903320, 2130903322, 2130903323, 2130903324,
            2130903422, 2130903435, 2130903548, 2130903549, 2130903550, 2130903551, 2130903554, 2130903555,
            2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903638,
            2130903639, 2130903640, 2130903660, 2130903662, 2130903672, 2130903674, 2130903675, 2130903676,
            2130903693, 2130903694, 2130903695, 2130903696, 2130903720, 2130903721, 2130903754, 2130903797,
            2130903799, 2130903800, 2130903801, 2130903803, 2130903804, 2130903805, 2130903806, 2130903809,
            2130903810, 2130903849, 2130903850, 2130903851, 2130903852, 2130903878, 2130903887, 2130903888,
            2130903889, 2130903890, 2130903891, 2130903892, 2130903893, 2130903894, 2130903895, 2130903896};
    public final static int[] ATTRS_7F030027_1 = {2130903079};
    public final static int[] ATTRS_1010107_4 = {16843015, 2130903153, 2130903159, 2130903160};
    /**
     * ATTRS_10100AF_9 and ATTRS_10100AF_30 share only their first element at the same position:
     * position 1 is 16842948 here and 16843072 in the longer array.
     */
    public final static int[] ATTRS_10100AF_9 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903301,
            2130903303, 2130903595, 2130903704};
    public final static int[] ATTRS_10100B3_4 = {16842931, 16842996, 16842997, 16843137};
    public final static int[] ATTRS_10102AC_2 = {16843436, 16843437};
    public final static int[] ATTRS_101000E_6 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Because the order is ascending, all the smaller values come before all the larger ones: here
     * positions 0 to 12 hold 16842754 to 16843375, and positions 13 to 22 hold the ten values from
     * 2130903053 upward.
     */
    public final static int[] ATTRS_1010002_23 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071,
            2130903073, 2130903081, 2130903241, 2130903432, 2130903433, 2130903622, 2130903703, 2130903854};
    public final static int[] ATTRS_10100AE_9 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130903666, 2130903742};
    public final static int[] ATTRS_1010176_3 = {16843126, 16843465, 2130903629};
    public final static int[] ATTRS_7F03024F_2 = {2130903631, 2130903637};
    public final static int[] ATTRS_10100DA_17 = {16842970, 16843039, 16843296, 16843364, 2130903200, 2130903234,
            2130903291, 2130903405, 2130903434, 2130903478, 2130903670, 2130903671, 2130903691, 2130903692,
            2130903743, 2130903751, 2130903880};
    public final static int[] ATTRS_10100B2_5 = {16842930, 16843126, 16843131, 16843362, 2130903661};
    public final static int[] ATTRS_1010124_14 = {16843044, 16843045, 16843074, 2130903707, 2130903722, 2130903752,
            2130903753, 2130903755, 2130903822, 2130903823, 2130903824, 2130903858, 2130903863, 2130903864};
    /**
     * Its last four elements, 2130903389, 2130903397, 2130903786 and 2130903814, also appear in
     * ATTRS_1010034_21, at positions 12 to 15 here but 15, 16, 19 and 20 there, so a shared value
     * does not mean a shared position.
     */
    public final static int[] ATTRS_1010095_16 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903389, 2130903397, 2130903786,
            2130903814};
    public final static int[] ATTRS_10100AF_30 = {16842927, 16843072, 2130903154, 2130903208, 2130903209,
            2130903242, 2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903563, 2130903564,
            2130903587, 2130903596, 2130903616, 2130903617, 2130903661, 2130903744, 2130903745, 2130903746,
            2130903833, 2130903835, 2130903836, 2130903837, 2130903838, 2130903839, 2130903840, 2130903841,
            2130903842};
    /**
     * Its second element, 16842970, is the first element of ATTRS_10100DA_17, yet the two names
     * differ because each name is built only from the element at position 0.
     */
    public final static int[] ATTRS_1010000_5 = {16842752, 16842970, 2130903633, 2130903636, 2130903816};
    public final static int[] ATTRS_10100D4_3 = {16842964, 2130903108, 2130903109};
    /**
     * The last array has three elements, all in the smaller range, at positions 0 to 2. Its first
     * element, 16842960, sits at position 1 in ATTRS_101000E_6 and at position 2 in
     * ATTRS_1010002_23.
     */
    public final static int[] ATTRS_10100D0_3 = {16842960, 16842994, 16842995};
}
