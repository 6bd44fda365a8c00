/*
 * Holds two kinds of static data and no behavior: a long run of int constants with values from 0
 * to 108, and a set of int arrays of ids. Each array lists its ids in strictly ascending order, so
 * ids from the band 16842948 to 16843840 always come before ids from the band 2130903082 to
 * 2130903886. Nothing in the class ties a constant to a particular array. A constant works as a
 * position only with an array longer than its value, and the same id often sits at different
 * positions in different arrays.
 */
package app.widget.res;

/**
 * Attribute index constants and the attribute id arrays they index into.
 */
public final class ResourceIds {
    /**
     * The constants are not declared in value order and many repeat a value under different names.
     * A constant reads the right element only when used with an array whose length exceeds it; for
     * example, 38 fits attrs67 (67 entries), where position 38 holds 2130903511, but is past the
     * end of attrs20 (20 entries).
     */
    public static final int index38 = 38;
    public static final int index10 = 10;
    public static final int index66 = 66;
    public static final int index5 = 5;
    public static final int index18 = 18;
    public static final int index6 = 6;
    public static final int index86 = 86;
    public static final int index42 = 42;
    public static final int index57 = 57;
    public static final int index17 = 17;
    public static final int index73 = 73;
    public static final int index20 = 20;
    /**
     * 108 is the largest value declared here, which is the last position of a 109-element array.
     * Only attrs109 and attrs111 are that long; attrs109[108] is 2130903879.
     */
    public static final int index108 = 108;
    public static final int index60 = 60;
    public static final int index40 = 40;
    public static final int index23 = 23;
    public static final int index47 = 47;
    public static final int index13 = 13;
    public static final int index56 = 56;
    public static final int index1 = 1;
    public static final int index3 = 3;
    /**
     * Position 0 exists in every array, including the single-element attrs1, so constants with
     * value 0 are the only ones valid with every array.
     */
    public static final int index0 = 0;
    /**
     * Same value as index1. Distinct names here never mean distinct positions, so two such
     * constants always read the same element of a given array.
     */
    public static final int index1b = 1;
    public static final int index6b = 6;
    public static final int index85 = 85;
    public static final int index58 = 58;
    public static final int index51 = 51;
    public static final int index4 = 4;
    public static final int index8 = 8;
    public static final int index14 = 14;
    public static final int index0b = 0;
    public static final int index72 = 72;
    public static final int index33 = 33;
    public static final int index8b = 8;
    public static final int index1c = 1;
    public static final int index46 = 46;
    public static final int index7 = 7;
    public static final int index58b = 58;
    public static final int index1d = 1;
    public static final int index1e = 1;
    public static final int index4b = 4;
    public static final int index0c = 0;
    public static final int index25 = 25;
    public static final int index73b = 73;
    public static final int index10b = 10;
    public static final int index26 = 26;
    public static final int index3b = 3;
    public static final int index14b = 14;
    public static final int index4c = 4;
    public static final int index57b = 57;
    public static final int index20b = 20;
    /**
     * 98 is in range only for attrs109 and attrs111, and it picks different ids in each:
     * attrs109[98] is 2130903534 while attrs111[98] is 2130903531, because attrs111 has two extra
     * low-band ids ahead of that point.
     */
    public static final int index98 = 98;
    public static final int index55 = 55;
    public static final int index88 = 88;
    public static final int index29 = 29;
    public static final int index15 = 15;
    public static final int index38b = 38;
    public static final int index14c = 14;
    public static final int index92 = 92;
    public static final int index28 = 28;
    public static final int index4d = 4;
    public static final int index11 = 11;
    public static final int index0d = 0;
    public static final int index57c = 57;
    public static final int index0e = 0;
    public static final int index11b = 11;
    public static final int index43 = 43;
    public static final int index2 = 2;
    public static final int index74 = 74;
    public static final int index9 = 9;
    public static final int index20c = 20;
    public static final int index2b = 2;
    public static final int index0f = 0;
    public static final int index5b = 5;
    public static final int index62 = 62;
    public static final int index29b = 29;
    public static final int index7b = 7;
    public static final int index10c = 10;
    public static final int index1f = 1;
    public static final int index76 = 76;
    public static final int index18b = 18;
    public static final int index70 = 70;
    public static final int index15b = 15;
    public static final int index1g = 1;
    public static final int index4e = 4;
    public static final int index45 = 45;
    public static final int index61 = 61;
    public static final int index5c = 5;
    public static final int index87 = 87;
    public static final int index75 = 75;
    public static final int index59 = 59;
    public static final int index5d = 5;
    public static final int index68 = 68;
    public static final int index1h = 1;
    public static final int index0g = 0;
    public static final int index9b = 9;
    public static final int index43b = 43;
    public static final int index0h = 0;
    public static final int index2c = 2;
    public static final int index15c = 15;
    public static final int index74b = 74;
    public static final int index53 = 53;
    public static final int index54 = 54;
    public static final int index27 = 27;
    public static final int index14d = 14;
    public static final int index1i = 1;
    public static final int index65 = 65;
    public static final int index3c = 3;
    public static final int index31 = 31;
    public static final int index60b = 60;
    public static final int index8c = 8;
    public static final int index0i = 0;
    public static final int index32 = 32;
    public static final int index30 = 30;
    public static final int index27b = 27;
    public static final int index0j = 0;
    public static final int index40b = 40;
    public static final int index5e = 5;
    public static final int index2d = 2;
    public static final int index3d = 3;
    public static final int index12 = 12;
    public static final int index17b = 17;
    public static final int index44 = 44;
    public static final int index19 = 19;
    public static final int index7c = 7;
    public static final int index3e = 3;
    public static final int index10d = 10;
    public static final int index6c = 6;
    public static final int index85b = 85;
    public static final int index35 = 35;
    public static final int index69 = 69;
    public static final int index11c = 11;
    public static final int index5f = 5;
    public static final int index7d = 7;
    public static final int index1j = 1;
    /**
     * Like every value from 90 upward, 100 is past the end of attrs90, whose last position is 89;
     * only the 109- and 111-entry arrays accept it.
     */
    public static final int index100 = 100;
    public static final int index9c = 9;
    public static final int index64 = 64;
    public static final int index60c = 60;
    public static final int index80 = 80;
    public static final int index67 = 67;
    public static final int index62b = 62;
    public static final int index15d = 15;
    public static final int index84 = 84;
    public static final int index86b = 86;
    public static final int index12b = 12;
    public static final int index35b = 35;
    public static final int index17c = 17;
    public static final int index54b = 54;
    public static final int index6d = 6;
    public static final int index6e = 6;
    public static final int index4f = 4;
    public static final int index0k = 0;
    public static final int index3f = 3;
    public static final int index4g = 4;
    public static final int index34 = 34;
    public static final int index9d = 9;
    public static final int index16 = 16;
    public static final int index1k = 1;
    public static final int index106 = 106;
    public static final int index68b = 68;
    public static final int index52 = 52;
    public static final int index33b = 33;
    public static final int index22 = 22;
    public static final int index32b = 32;
    public static final int index4h = 4;
    public static final int index13b = 13;
    public static final int index11d = 11;
    public static final int index0l = 0;
    public static final int index19b = 19;
    public static final int index6f = 6;
    public static final int index9e = 9;
    public static final int index54c = 54;
    public static final int index8d = 8;
    public static final int index79 = 79;
    public static final int index11e = 11;
    public static final int index7e = 7;
    public static final int index9f = 9;
    public static final int index1l = 1;
    public static final int index24 = 24;
    public static final int index81 = 81;
    public static final int index8e = 8;
    public static final int index8f = 8;
    public static final int index0m = 0;
    public static final int index87b = 87;
    public static final int index5g = 5;
    public static final int index37 = 37;
    public static final int index9g = 9;
    public static final int index1m = 1;
    public static final int index16b = 16;
    public static final int index58c = 58;
    public static final int index15e = 15;
    public static final int index5h = 5;
    public static final int index2e = 2;
    public static final int index36 = 36;
    public static final int index76b = 76;
    public static final int index96 = 96;
    public static final int index3g = 3;
    public static final int index1n = 1;
    public static final int index82 = 82;
    public static final int index45b = 45;
    public static final int index4i = 4;
    public static final int index88b = 88;
    public static final int index1o = 1;
    public static final int index10e = 10;
    public static final int index64b = 64;
    public static final int index9h = 9;
    public static final int index82b = 82;
    public static final int index1p = 1;
    public static final int index16c = 16;
    public static final int index26b = 26;
    public static final int index10f = 10;
    public static final int index2f = 2;
    public static final int index7f = 7;
    public static final int index3h = 3;
    public static final int index36b = 36;
    public static final int index29c = 29;
    public static final int index77 = 77;
    public static final int index6g = 6;
    public static final int index44b = 44;
    public static final int index8g = 8;
    public static final int index1q = 1;
    public static final int index107 = 107;
    public static final int index7g = 7;
    public static final int index19c = 19;
    public static final int index9i = 9;
    public static final int index3i = 3;
    public static final int index10g = 10;
    public static final int index4j = 4;
    public static final int index7h = 7;
    public static final int index23b = 23;
    public static final int index2g = 2;
    public static final int index4k = 4;
    public static final int index5i = 5;
    public static final int index99 = 99;
    public static final int index8h = 8;
    public static final int index28b = 28;
    public static final int index19d = 19;
    public static final int index10h = 10;
    public static final int index6h = 6;
    public static final int index0n = 0;
    public static final int index83 = 83;
    public static final int index77b = 77;
    public static final int index6i = 6;
    public static final int index56b = 56;
    public static final int index13c = 13;
    public static final int index24b = 24;
    public static final int index3j = 3;
    public static final int index53b = 53;
    public static final int index50 = 50;
    public static final int index25b = 25;
    public static final int index4l = 4;
    public static final int index3k = 3;
    public static final int index65b = 65;
    public static final int index21 = 21;
    public static final int index26c = 26;
    public static final int index1r = 1;
    public static final int index62c = 62;
    public static final int index0o = 0;
    public static final int index97 = 97;
    public static final int index12c = 12;
    public static final int index48 = 48;
    public static final int index8i = 8;
    public static final int index1s = 1;
    public static final int index41 = 41;
    public static final int index61b = 61;
    public static final int index5j = 5;
    public static final int index1t = 1;
    public static final int index21b = 21;
    public static final int index8j = 8;
    public static final int index0p = 0;
    public static final int index25c = 25;
    public static final int index4m = 4;
    public static final int index7i = 7;
    public static final int index63 = 63;
    public static final int index7j = 7;
    public static final int index50b = 50;
    public static final int index39 = 39;
    public static final int index17d = 17;
    public static final int index5k = 5;
    public static final int index18c = 18;
    public static final int index14e = 14;
    public static final int index3l = 3;
    public static final int index11f = 11;
    public static final int index75b = 75;
    public static final int index27c = 27;
    public static final int index0q = 0;
    public static final int index28c = 28;
    public static final int index59b = 59;
    public static final int index3m = 3;
    public static final int index4n = 4;
    public static final int index27d = 27;
    public static final int index79b = 79;
    public static final int index39b = 39;
    public static final int index0r = 0;
    public static final int index0s = 0;
    public static final int index2h = 2;
    public static final int index6j = 6;
    public static final int index1u = 1;
    public static final int index17e = 17;
    public static final int index78 = 78;
    public static final int index63b = 63;
    public static final int index12d = 12;
    public static final int index46b = 46;
    public static final int index5l = 5;
    public static final int index72b = 72;
    public static final int index59c = 59;
    public static final int index24c = 24;
    public static final int index2i = 2;
    public static final int index2j = 2;
    public static final int index2k = 2;
    public static final int index89 = 89;
    public static final int index47b = 47;
    public static final int index56c = 56;
    public static final int index20d = 20;
    public static final int index78b = 78;
    public static final int index4o = 4;
    public static final int index7k = 7;
    public static final int index23c = 23;
    public static final int index2l = 2;
    public static final int index33c = 33;
    public static final int index2m = 2;
    public static final int index0t = 0;
    public static final int index18d = 18;
    public static final int index1v = 1;
    public static final int index17f = 17;
    public static final int index0u = 0;
    public static final int index71 = 71;
    public static final int index0v = 0;
    public static final int index13d = 13;
    public static final int index61c = 61;
    public static final int index102 = 102;
    public static final int index55b = 55;
    public static final int index49 = 49;
    public static final int index21c = 21;
    public static final int index89b = 89;
    public static final int index0w = 0;
    public static final int index19e = 19;
    public static final int index22b = 22;
    public static final int index3n = 3;
    public static final int index5m = 5;
    public static final int index3o = 3;
    public static final int index71b = 71;
    public static final int index5n = 5;
    public static final int index18e = 18;
    public static final int index16d = 16;
    public static final int index95 = 95;
    public static final int index90 = 90;
    public static final int index69b = 69;
    public static final int index55c = 55;
    public static final int index3p = 3;
    public static final int index12e = 12;
    public static final int index15f = 15;
    public static final int index11g = 11;
    public static final int index24d = 24;
    public static final int index8k = 8;
    public static final int index6k = 6;
    public static final int index8l = 8;
    public static final int index83b = 83;
    public static final int index5o = 5;
    public static final int index8m = 8;
    public static final int index52b = 52;
    public static final int index30b = 30;
    public static final int index31b = 31;
    public static final int index4p = 4;
    public static final int index0x = 0;
    public static final int index101 = 101;
    public static final int index18f = 18;
    public static final int index37b = 37;
    public static final int index3q = 3;
    public static final int index7l = 7;
    public static final int index16e = 16;
    public static final int index4q = 4;
    public static final int index34b = 34;
    public static final int index22c = 22;
    public static final int index0y = 0;
    public static final int index5p = 5;
    public static final int index2n = 2;
    public static final int index28d = 28;
    public static final int index21d = 21;
    public static final int index19f = 19;
    public static final int index3r = 3;
    public static final int index16f = 16;
    public static final int index84b = 84;
    public static final int index104 = 104;
    public static final int index4r = 4;
    public static final int index94 = 94;
    public static final int index2o = 2;
    public static final int index93 = 93;
    public static final int index10i = 10;
    public static final int index23d = 23;
    public static final int index80b = 80;
    public static final int index91 = 91;
    public static final int index7m = 7;
    public static final int index70b = 70;
    public static final int index66b = 66;
    public static final int index6l = 6;
    public static final int index42b = 42;
    public static final int index13e = 13;
    public static final int index9j = 9;
    public static final int index41b = 41;
    public static final int index103 = 103;
    public static final int index81b = 81;
    public static final int index13f = 13;
    public static final int index67b = 67;
    public static final int index2p = 2;
    public static final int index1w = 1;
    public static final int index2q = 2;
    public static final int index2r = 2;
    public static final int index6m = 6;
    public static final int index48b = 48;
    public static final int index22d = 22;
    public static final int index49b = 49;
    /**
     * 109 entries, matching its name. final fixes only the array reference; the elements are
     * shared by every class that reads the field, so a write to one element is seen by all
     * readers. Inserting an id shifts every later position by one, which changes what each
     * constant above that point selects. Here 2130903609 sits at position 102 and 2130903083 at
     * position 27.
     */
    public static final int[] attrs109 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903083, 2130903116, 2130903117, 2130903118, 2130903169, 2130903238, 2130903308, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903378, 2130903379, 2130903380, 2130903381, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903609, 2130903610, 2130903646, 2130903654, 2130903866, 2130903868, 2130903879};
    /**
     * Positions 0 to 15 hold the same ids as attrs20; only the last four differ. This array ends
     * 2130903882 to 2130903885 while attrs20 ends 2130903883 to 2130903886, so 2130903883 is at
     * position 17 here but 16 there.
     */
    public static final int[] attrs20b = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903276, 2130903400, 2130903609, 2130903611, 2130903866, 2130903868, 2130903882, 2130903883, 2130903884, 2130903885};
    /**
     * All ten ids are in the upper band. Its first id, 2130903400, also appears at position 11 of
     * attrs20b and position 2 of attrs12, showing that one id has no fixed position across arrays.
     */
    public static final int[] attrs10 = new int[]{2130903400, 2130903611, 2130903612, 2130903613, 2130903623, 2130903625, 2130903626, 2130903870, 2130903871, 2130903872};
    /**
     * 67 entries. It lacks 2130903518, which attrs109 and attrs90 include, so every id after
     * 2130903517 sits one position lower here than it would if that id were present.
     */
    public static final int[] attrs67 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903116, 2130903117, 2130903118, 2130903169, 2130903238, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903589, 2130903593, 2130903597, 2130903599};
    /**
     * Six consecutive ids, so the element at position p is 2130903600 plus p for p from 0 to 5.
     */
    public static final int[] attrs6 = new int[]{2130903600, 2130903601, 2130903602, 2130903603, 2130903604, 2130903605};
    /**
     * Six entries, so only constants 0 through 5 are in range; all six ids come from the upper
     * band.
     */
    public static final int[] attrs6b = new int[]{2130903083, 2130903308, 2130903608, 2130903610, 2130903646, 2130903866};
    /**
     * Two entries; only constants with value 0 or 1 are valid positions here.
     */
    public static final int[] attrs2b = new int[]{2130903624, 2130903627};
    /**
     * 2130903609 is at position 4 here, compared with 102 in attrs109 and 3 in attrs5.
     */
    public static final int[] attrs6c = new int[]{2130903086, 2130903275, 2130903479, 2130903606, 2130903609, 2130903706};
    public static final int[] attrs2c = new int[]{2130903290, 2130903480};
    /**
     * Three consecutive ids, so position p holds 2130903783 plus p. The single id just below the
     * run, 2130903782, appears at position 1 of attrs2d.
     */
    public static final int[] attrs3 = new int[]{2130903783, 2130903784, 2130903785};
    public static final int[] attrs2d = new int[]{2130903199, 2130903782};
    /**
     * 90 entries, ending with 2130903540 at position 89. It holds 2130903479 at position 38, so
     * the value 38 selects a different id here than in attrs67.
     */
    public static final int[] attrs90 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130903116, 2130903117, 2130903118, 2130903169, 2130903235, 2130903238, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903378, 2130903379, 2130903380, 2130903381, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903479, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903540};
    /**
     * Twelve upper-band ids, so constants 0 through 11 are in range. The first three, 2130903305
     * to 2130903307, are consecutive, and so are the last three, 2130903855 to 2130903857.
     */
    public static final int[] attrs12b = new int[]{2130903305, 2130903306, 2130903307, 2130903545, 2130903585, 2130903592, 2130903614, 2130903620, 2130903628, 2130903855, 2130903856, 2130903857};
    /**
     * Five entries mixing both bands: two lower-band ids at positions 0 and 1, then three
     * upper-band ids, with 2130903609 at position 3.
     */
    public static final int[] attrs5 = new int[]{16842972, 16843551, 2130903518, 2130903609, 2130903879};
    public static final int[] attrs2e = new int[]{16842960, 2130903239};
    /**
     * One element, so position 0 is the only valid index and any constant with a value of 1 or
     * more is past the end.
     */
    public static final int[] attrs1 = new int[]{2130903292};
    /**
     * Eleven entries, identical to positions 1 to 11 of attrs18 shifted down by one because
     * 16843551 is absent; 16843770 is at position 9 here and 10 in attrs18.
     */
    public static final int[] attrs11 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
    /**
     * Eleven entries: one lower-band id at position 0, followed by ten upper-band ids.
     */
    public static final int[] attrs11b = new int[]{16842960, 2130903097, 2130903236, 2130903237, 2130903321, 2130903480, 2130903607, 2130903646, 2130903725, 2130903865, 2130903867};
    /**
     * Starts with 2130903239, the id at position 1 of attrs2e, followed by the consecutive run
     * 2130903678 to 2130903681 at positions 1 to 4.
     */
    public static final int[] attrs5b = new int[]{2130903239, 2130903678, 2130903679, 2130903680, 2130903681};
    public static final int[] attrs2 = new int[]{2130903240, 2130903658};
    /**
     * 111 entries. It holds every id in attrs109 except 2130903879, plus 16843189, 16843190 and
     * 2130903296. Because of the two added low-band ids, 2130903083 sits at position 29 here
     * instead of 27.
     */
    public static final int[] attrs111 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903083, 2130903116, 2130903117, 2130903118, 2130903169, 2130903238, 2130903296, 2130903308, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903378, 2130903379, 2130903380, 2130903381, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903609, 2130903610, 2130903646, 2130903654, 2130903866, 2130903868};
    /**
     * Nine entries, with the run 2130903277 to 2130903282 at positions 1 to 6. The run then skips
     * 2130903283, so 2130903284 lands at position 7.
     */
    public static final int[] attrs9 = new int[]{2130903090, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281, 2130903282, 2130903284, 2130903285};
    /**
     * Nine upper-band ids; positions 5 to 7 hold the consecutive run 2130903684 to 2130903686.
     */
    public static final int[] attrs9b = new int[]{2130903082, 2130903147, 2130903254, 2130903274, 2130903630, 2130903684, 2130903685, 2130903686, 2130903881};
    /**
     * 18 entries: the full run 16843551 to 16843560 at positions 0 to 9, then 16843770 and
     * 16843840, then six upper-band ids at positions 12 to 17.
     */
    public static final int[] attrs18 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903276, 2130903400, 2130903609, 2130903611, 2130903866, 2130903868};
    /**
     * 20 entries, sharing its first 16 with attrs20b. Positions 16 to 19 hold the consecutive ids
     * 2130903883 to 2130903886, so position p in that range is 2130903867 plus p.
     */
    public static final int[] attrs20 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903276, 2130903400, 2130903609, 2130903611, 2130903866, 2130903868, 2130903883, 2130903884, 2130903885, 2130903886};
    /**
     * Twelve upper-band ids, with positions 6 to 9 holding the consecutive run 2130903649 to
     * 2130903652. 2130903400 is at position 2 here, compared with position 0 in attrs10.
     */
    public static final int[] attrs12 = new int[]{2130903276, 2130903308, 2130903400, 2130903472, 2130903611, 2130903646, 2130903649, 2130903650, 2130903651, 2130903652, 2130903713, 2130903866};
}
