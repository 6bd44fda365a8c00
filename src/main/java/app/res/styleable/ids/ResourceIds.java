/*
 * Holds fixed lookup data and no behaviour: a long run of named int constants followed by named
 * int arrays, all public, static and final. No member reads, computes from or refers to another,
 * so declaration order carries no meaning and callers select a value purely by field name. The int
 * constants all lie between 0 and 61. Every array lists its elements in strictly ascending order,
 * so any values near 16.8 million come before those near 2.13 billion. The two kinds of member
 * reach callers in different ways, as noted on the class and the fields.
 */
package app.res.styleable.ids;

/**
 * The class holds only static members and declares no methods. A read of one of the int fields
 * does not initialize it, because each is a constant variable that Java copies into the reading
 * class at compile time. The first read of an array field does initialize it, and that single step
 * builds every array below. No initializer depends on another, so that build has no ordering rule
 * to respect.
 */
public final class ResourceIds {
	/**
	 * Each int field is a compile-time constant, so its value is baked into any class that reads
	 * it when that class is compiled. An edited value reaches a caller only after the caller is
	 * recompiled as well; a stale build keeps the old number and reports no error. Values repeat
	 * freely: attrId002 and attrId005 are both 4, and attrId047 and attrId048 are both 16. A value
	 * therefore cannot be mapped back to a single field name.
	 */
	public static final int attrId001 = 18;
	public static final int attrId002 = 4;
	public static final int attrId003 = 6;
	public static final int attrId004 = 39;
	public static final int attrId005 = 4;
	public static final int attrId006 = 22;
	public static final int attrId007 = 3;
	public static final int attrId008 = 1;
	public static final int attrId009 = 6;
	public static final int attrId010 = 5;
	public static final int attrId011 = 25;
	public static final int attrId012 = 6;
	public static final int attrId013 = 20;
	public static final int attrId014 = 6;
	public static final int attrId015 = 1;
	public static final int attrId016 = 1;
	public static final int attrId017 = 2;
	public static final int attrId018 = 54;
	public static final int attrId019 = 2;
	public static final int attrId020 = 1;
	public static final int attrId021 = 47;
	public static final int attrId022 = 2;
	public static final int attrId023 = 5;
	public static final int attrId024 = 4;
	public static final int attrId025 = 19;
	public static final int attrId026 = 17;
	public static final int attrId027 = 2;
	/**
	 * Name numbering does not follow declaration order: attrId293 sits between attrId027 and
	 * attrId029, and attrId028 is not declared at all. The same happens later with attrId294
	 * through attrId303. A new entry cannot be placed by counting lines, so check by name that an
	 * identifier is unused before adding it.
	 */
	public static final int attrId293 = 9;
	public static final int attrId029 = 41;
	public static final int attrId294 = 17;
	public static final int attrId031 = 3;
	public static final int attrId032 = 6;
	public static final int attrId033 = 29;
	public static final int attrId295 = 1;
	public static final int attrId035 = 24;
	public static final int attrId036 = 3;
	public static final int attrId037 = 23;
	public static final int attrId038 = 2;
	/**
	 * Zero is the lower end of the range and is shared by many fields, attrId067 and attrId073
	 * among them, so a 0 here is an ordinary value like any other.
	 */
	public static final int attrId039 = 0;
	public static final int attrId040 = 43;
	public static final int attrId041 = 2;
	public static final int attrId042 = 55;
	public static final int attrId043 = 48;
	public static final int attrId044 = 3;
	public static final int attrId045 = 4;
	public static final int attrId046 = 5;
	public static final int attrId047 = 16;
	public static final int attrId048 = 16;
	public static final int attrId049 = 6;
	public static final int attrId050 = 6;
	public static final int attrId051 = 5;
	public static final int attrId052 = 4;
	public static final int attrId053 = 15;
	public static final int attrId054 = 1;
	public static final int attrId055 = 10;
	public static final int attrId056 = 15;
	public static final int attrId057 = 2;
	public static final int attrId058 = 6;
	public static final int attrId059 = 44;
	public static final int attrId060 = 8;
	public static final int attrId061 = 13;
	public static final int attrId062 = 39;
	public static final int attrId063 = 25;
	public static final int attrId064 = 23;
	public static final int attrId065 = 2;
	public static final int attrId066 = 1;
	public static final int attrId067 = 0;
	public static final int attrId068 = 3;
	public static final int attrId069 = 60;
	public static final int attrId070 = 8;
	public static final int attrId071 = 14;
	public static final int attrId072 = 12;
	public static final int attrId073 = 0;
	public static final int attrId074 = 28;
	public static final int attrId075 = 3;
	public static final int attrId076 = 0;
	public static final int attrId077 = 3;
	public static final int attrId078 = 9;
	public static final int attrId079 = 3;
	public static final int attrId296 = 4;
	public static final int attrId081 = 2;
	public static final int attrId082 = 14;
	public static final int attrId083 = 20;
	public static final int attrId084 = 4;
	public static final int attrId085 = 7;
	public static final int attrId086 = 2;
	public static final int attrId087 = 5;
	public static final int attrId088 = 11;
	public static final int attrId089 = 1;
	public static final int attrId090 = 34;
	public static final int attrId091 = 9;
	public static final int attrId092 = 42;
	public static final int attrId093 = 15;
	public static final int attrId094 = 35;
	public static final int attrId095 = 0;
	public static final int attrId096 = 26;
	public static final int attrId097 = 7;
	public static final int attrId098 = 1;
	public static final int attrId099 = 0;
	public static final int attrId100 = 3;
	public static final int attrId101 = 0;
	public static final int attrId102 = 0;
	public static final int attrId103 = 11;
	public static final int attrId104 = 2;
	public static final int attrId105 = 8;
	public static final int attrId106 = 8;
	public static final int attrId107 = 58;
	public static final int attrId108 = 9;
	public static final int attrId109 = 6;
	public static final int attrId110 = 1;
	public static final int attrId111 = 26;
	public static final int attrId112 = 4;
	public static final int attrId113 = 0;
	public static final int attrId114 = 3;
	public static final int attrId115 = 40;
	public static final int attrId116 = 11;
	public static final int attrId117 = 1;
	public static final int attrId118 = 7;
	public static final int attrId119 = 7;
	public static final int attrId120 = 6;
	public static final int attrId121 = 3;
	public static final int attrId122 = 0;
	public static final int attrId123 = 3;
	public static final int attrId124 = 12;
	public static final int attrId125 = 2;
	public static final int attrId126 = 0;
	public static final int attrId127 = 21;
	public static final int attrId128 = 9;
	public static final int attrId129 = 1;
	public static final int attrId130 = 18;
	public static final int attrId131 = 0;
	public static final int attrId132 = 12;
	public static final int attrId133 = 12;
	public static final int attrId134 = 14;
	public static final int attrId135 = 0;
	public static final int attrId136 = 8;
	public static final int attrId297 = 12;
	public static final int attrId138 = 11;
	public static final int attrId139 = 2;
	public static final int attrId140 = 3;
	public static final int attrId141 = 1;
	public static final int attrId142 = 15;
	public static final int attrId143 = 5;
	public static final int attrId144 = 2;
	public static final int attrId145 = 7;
	public static final int attrId146 = 15;
	public static final int attrId147 = 2;
	public static final int attrId148 = 51;
	public static final int attrId149 = 36;
	public static final int attrId150 = 14;
	public static final int attrId151 = 3;
	public static final int attrId152 = 10;
	public static final int attrId153 = 7;
	public static final int attrId154 = 23;
	public static final int attrId155 = 0;
	public static final int attrId156 = 0;
	public static final int attrId157 = 10;
	public static final int attrId158 = 20;
	public static final int attrId159 = 8;
	public static final int attrId160 = 3;
	public static final int attrId161 = 0;
	public static final int attrId162 = 2;
	public static final int attrId298 = 8;
	public static final int attrId164 = 0;
	public static final int attrId165 = 5;
	public static final int attrId166 = 0;
	public static final int attrId167 = 8;
	public static final int attrId168 = 2;
	public static final int attrId169 = 0;
	public static final int attrId170 = 0;
	public static final int attrId171 = 2;
	public static final int attrId172 = 0;
	public static final int attrId173 = 5;
	public static final int attrId174 = 5;
	public static final int attrId175 = 9;
	public static final int attrId176 = 14;
	public static final int attrId177 = 36;
	public static final int attrId178 = 14;
	public static final int attrId179 = 9;
	public static final int attrId180 = 7;
	public static final int attrId181 = 18;
	public static final int attrId182 = 16;
	public static final int attrId183 = 9;
	public static final int attrId184 = 14;
	public static final int attrId185 = 9;
	public static final int attrId186 = 0;
	public static final int attrId187 = 0;
	public static final int attrId188 = 49;
	public static final int attrId189 = 5;
	public static final int attrId190 = 50;
	public static final int attrId191 = 10;
	public static final int attrId192 = 38;
	public static final int attrId193 = 10;
	public static final int attrId194 = 2;
	public static final int attrId195 = 1;
	public static final int attrId299 = 3;
	public static final int attrId197 = 1;
	public static final int attrId198 = 3;
	public static final int attrId199 = 40;
	public static final int attrId200 = 3;
	public static final int attrId201 = 13;
	public static final int attrId202 = 6;
	public static final int attrId203 = 0;
	public static final int attrId204 = 6;
	public static final int attrId205 = 24;
	public static final int attrId300 = 31;
	public static final int attrId301 = 24;
	public static final int attrId208 = 2;
	public static final int attrId209 = 15;
	public static final int attrId302 = 18;
	public static final int attrId211 = 20;
	public static final int attrId212 = 7;
	public static final int attrId213 = 0;
	public static final int attrId214 = 8;
	public static final int attrId215 = 4;
	public static final int attrId216 = 17;
	public static final int attrId217 = 32;
	public static final int attrId218 = 5;
	public static final int attrId219 = 4;
	public static final int attrId220 = 1;
	public static final int attrId221 = 33;
	public static final int attrId222 = 0;
	public static final int attrId223 = 10;
	public static final int attrId224 = 8;
	public static final int attrId225 = 7;
	public static final int attrId226 = 2;
	public static final int attrId227 = 0;
	public static final int attrId228 = 4;
	public static final int attrId229 = 1;
	public static final int attrId230 = 1;
	public static final int attrId231 = 1;
	public static final int attrId303 = 31;
	public static final int attrId233 = 18;
	public static final int attrId234 = 15;
	public static final int attrId235 = 4;
	public static final int attrId236 = 9;
	public static final int attrId237 = 16;
	public static final int attrId238 = 8;
	public static final int attrId239 = 10;
	public static final int attrId240 = 1;
	public static final int attrId241 = 15;
	public static final int attrId242 = 0;
	public static final int attrId243 = 6;
	public static final int attrId244 = 8;
	public static final int attrId245 = 9;
	public static final int attrId246 = 21;
	public static final int attrId247 = 7;
	public static final int attrId248 = 5;
	public static final int attrId249 = 59;
	public static final int attrId250 = 6;
	public static final int attrId251 = 0;
	public static final int attrId252 = 30;
	public static final int attrId253 = 8;
	public static final int attrId254 = 4;
	public static final int attrId255 = 9;
	public static final int attrId256 = 11;
	public static final int attrId257 = 7;
	public static final int attrId258 = 4;
	public static final int attrId259 = 19;
	public static final int attrId260 = 13;
	public static final int attrId261 = 6;
	public static final int attrId262 = 1;
	public static final int attrId263 = 8;
	public static final int attrId264 = 12;
	public static final int attrId265 = 45;
	public static final int attrId266 = 8;
	public static final int attrId267 = 10;
	public static final int attrId268 = 3;
	public static final int attrId269 = 4;
	public static final int attrId270 = 10;
	public static final int attrId271 = 19;
	public static final int attrId272 = 13;
	public static final int attrId273 = 4;
	public static final int attrId274 = 2;
	public static final int attrId275 = 16;
	public static final int attrId276 = 6;
	public static final int attrId277 = 27;
	public static final int attrId278 = 1;
	public static final int attrId279 = 6;
	public static final int attrId280 = 27;
	public static final int attrId281 = 0;
	public static final int attrId282 = 10;
	public static final int attrId283 = 1;
	public static final int attrId284 = 9;
	public static final int attrId285 = 0;
	public static final int attrId286 = 0;
	public static final int attrId287 = 5;
	public static final int attrId288 = 7;
	public static final int attrId289 = 1;
	public static final int attrId290 = 2;
	public static final int attrId291 = 5;
	public static final int attrId292 = 29;
	/**
	 * From attrId304 onward the names rise again from where attrId303 left off earlier in the
	 * list, running on to the last field, attrId393.
	 */
	public static final int attrId304 = 7;
	public static final int attrId305 = 4;
	public static final int attrId306 = 4;
	public static final int attrId307 = 4;
	public static final int attrId308 = 11;
	public static final int attrId309 = 37;
	public static final int attrId310 = 16;
	public static final int attrId311 = 2;
	public static final int attrId312 = 13;
	public static final int attrId313 = 28;
	public static final int attrId314 = 12;
	public static final int attrId315 = 4;
	public static final int attrId316 = 56;
	public static final int attrId317 = 1;
	public static final int attrId318 = 46;
	public static final int attrId319 = 9;
	public static final int attrId320 = 20;
	public static final int attrId321 = 1;
	public static final int attrId322 = 3;
	public static final int attrId323 = 19;
	public static final int attrId324 = 6;
	public static final int attrId325 = 0;
	public static final int attrId326 = 13;
	public static final int attrId327 = 6;
	/**
	 * attrId328 holds 61, the largest value among the int fields. That is exactly the last valid
	 * position of styleableIds046, the longest array with 62 elements, whose element at 61 is
	 * 2130903750. A value of 62 or more added here would not be a valid position in any array of
	 * this class.
	 */
	public static final int attrId328 = 61;
	public static final int attrId329 = 0;
	public static final int attrId330 = 30;
	public static final int attrId331 = 4;
	public static final int attrId332 = 32;
	public static final int attrId333 = 14;
	public static final int attrId334 = 12;
	public static final int attrId335 = 13;
	public static final int attrId336 = 8;
	public static final int attrId337 = 3;
	public static final int attrId338 = 1;
	public static final int attrId339 = 0;
	public static final int attrId340 = 1;
	public static final int attrId341 = 5;
	public static final int attrId342 = 7;
	public static final int attrId343 = 35;
	public static final int attrId344 = 6;
	public static final int attrId345 = 1;
	public static final int attrId346 = 38;
	public static final int attrId347 = 10;
	public static final int attrId348 = 7;
	public static final int attrId349 = 7;
	public static final int attrId350 = 10;
	public static final int attrId351 = 16;
	public static final int attrId352 = 19;
	public static final int attrId353 = 2;
	public static final int attrId354 = 17;
	public static final int attrId355 = 3;
	public static final int attrId356 = 1;
	public static final int attrId357 = 2;
	public static final int attrId358 = 11;
	public static final int attrId359 = 5;
	public static final int attrId360 = 2;
	public static final int attrId361 = 1;
	public static final int attrId362 = 22;
	public static final int attrId363 = 5;
	public static final int attrId364 = 4;
	public static final int attrId365 = 11;
	public static final int attrId366 = 5;
	public static final int attrId367 = 3;
	public static final int attrId368 = 57;
	public static final int attrId369 = 5;
	public static final int attrId370 = 0;
	public static final int attrId371 = 1;
	public static final int attrId372 = 22;
	public static final int attrId373 = 5;
	public static final int attrId374 = 12;
	public static final int attrId375 = 17;
	public static final int attrId376 = 11;
	public static final int attrId377 = 3;
	public static final int attrId378 = 9;
	public static final int attrId379 = 34;
	public static final int attrId380 = 0;
	public static final int attrId381 = 16;
	public static final int attrId382 = 33;
	public static final int attrId383 = 1;
	public static final int attrId384 = 2;
	public static final int attrId385 = 0;
	public static final int attrId386 = 0;
	public static final int attrId387 = 21;
	public static final int attrId388 = 7;
	public static final int attrId389 = 11;
	public static final int attrId390 = 1;
	public static final int attrId391 = 1;
	public static final int attrId392 = 2;
	/**
	 * attrId393, the last int field, is 0. The arrays that follow do not reference any of these
	 * constants.
	 */
	public static final int attrId393 = 0;

	public static final int[] styleableIds001 = new int[] {
	/*  0 */ 16842964, 16843919, 16844096, 2130903325, 2130903345, 2130903543, 2130903544, 2130903738 };

	public static final int[] styleableIds002 = new int[] {
	/*  0 */ 2130903541, 2130903542 };

	public static final int[] styleableIds003 = new int[] {
	/*  0 */ 2130903100, 2130903110, 2130903112, 2130903424, 2130903588, 2130903621, 2130903877 };

	/**
	 * styleableIds032 is declared between styleableIds003 and styleableIds004, and names such as
	 * styleableIds010 and styleableIds016 are absent. As with the int fields, array names give no
	 * clue to their place in the file. This array ends with the same three values that make up
	 * styleableIds012.
	 */
	public static final int[] styleableIds032 = new int[] {
	/*  0 */ 2130903108, 2130903325, 2130903355, 2130903356, 2130903357, 2130903358, 2130903359, 2130903417, 2130903632, 2130903634, 2130903635 };

	public static final int[] styleableIds004 = new int[] {
	/*  0 */ 2130903108, 2130903325, 2130903448, 2130903451, 2130903453, 2130903454, 2130903457, 2130903469, 2130903470, 2130903471, 2130903476, 2130903596 };

	public static final int[] styleableIds005 = new int[] {
	/*  0 */ 16843840, 2130903108, 2130903121, 2130903122, 2130903123, 2130903124, 2130903125, 2130903127, 2130903128, 2130903129, 2130903402, 2130903698, 2130903701 };

	public static final int[] styleableIds006 = new int[] {
	/*  0 */ 16843071, 16843072, 2130903161, 2130903162, 2130903163, 2130903165, 2130903166, 2130903167, 2130903248, 2130903249, 2130903250, 2130903251, 2130903252 };

	/**
	 * styleableIds033 has 41 elements: six values near 16.8 million at positions 0 to 5, then 35
	 * near 2.13 billion. Runs of consecutive values break at several points; for instance,
	 * 2130903177 and 2130903181 are skipped. A position therefore cannot be computed from a value
	 * by subtraction across the array.
	 */
	public static final int[] styleableIds033 = new int[] {
	/*  0 */ 16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903173, 2130903174, 2130903175, 2130903176, 2130903178, 2130903179, 2130903180, 2130903182, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187, 2130903188, 2130903193, 2130903194, 2130903195, 2130903197, 2130903200, 2130903201, 2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903336, 2130903415, 2130903427, 2130903431, 2130903683, 2130903698, 2130903701, 2130903705, 2130903811, 2130903815 };

	public static final int[] styleableIds034 = new int[] {
	/*  0 */ 2130903172, 2130903189, 2130903190, 2130903191, 2130903697, 2130903711, 2130903712 };

	public static final int[] styleableIds035 = new int[] {
	/*  0 */ 2130903210, 2130903211, 2130903253, 2130903346, 2130903347, 2130903348, 2130903349, 2130903350, 2130903351, 2130903352, 2130903591, 2130903687, 2130903689, 2130903739, 2130903833, 2130903834, 2130903848 };

	public static final int[] styleableIds007 = new int[] {
	/*  0 */ 2130903485, 2130903486 };

	public static final int[] styleableIds008 = new int[] {
	/*  0 */ 2130903325, 2130903353, 2130903415, 2130903705, 2130903709 };

	public static final int[] styleableIds009 = new int[] {
	/*  0 */ 2130903119, 2130903120 };

	public static final int[] styleableIds036 = new int[] {
	/*  0 */ 16842766, 2130903108, 2130903109, 2130903130, 2130903325, 2130903336, 2130903360, 2130903361, 2130903415, 2130903425, 2130903590, 2130903667, 2130903683, 2130903698, 2130903701, 2130903705, 2130903874 };

	/**
	 * styleableIds037 holds one element, the same value that opens styleableIds009, so its only
	 * position is 0.
	 */
	public static final int[] styleableIds037 = new int[] {
	/*  0 */ 2130903119 };

	public static final int[] styleableIds038 = new int[] {
	/*  0 */ 2130903465, 2130903547 };

	public static final int[] styleableIds011 = new int[] {
	/*  0 */ 16843017, 16843264, 2130903399 };

	public static final int[] styleableIds012 = new int[] {
	/*  0 */ 2130903632, 2130903634, 2130903635 };

	public static final int[] styleableIds013 = new int[] {
	/*  0 */ 16843296 };

	public static final int[] styleableIds014 = new int[] {
	/*  0 */ 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903108, 2130903109, 2130903262, 2130903325, 2130903426, 2130903428, 2130903429, 2130903430, 2130903432, 2130903433, 2130903683, 2130903698, 2130903701, 2130903740, 2130903741 };

	public static final int[] styleableIds039 = new int[] {
	/*  0 */ 2130903171, 2130903697, 2130903712 };

	public static final int[] styleableIds015 = new int[] {
	/*  0 */ 16843277, 2130903286, 2130903287, 2130903288, 2130903289, 2130903673, 2130903897, 2130903898, 2130903899 };

	public static final int[] styleableIds040 = new int[] {
	/*  0 */ 16843191, 16843192, 16843193, 16843194, 2130903449, 2130903458, 2130903459, 2130903466, 2130903467, 2130903471 };

	public static final int[] styleableIds017 = new int[] {
	/*  0 */ 16843237, 2130903164, 2130903173, 2130903175, 2130903683, 2130903698, 2130903701, 2130903734, 2130903740, 2130903741 };

	/**
	 * styleableIds041 and styleableIds042 hold identical contents but are two separate objects. An
	 * == test between them is false while java.util.Arrays.equals returns true, and a change to an
	 * element of one would not show in the other.
	 */
	public static final int[] styleableIds041 = new int[] {
	/*  0 */ 2130903159, 2130903875 };

	public static final int[] styleableIds042 = new int[] {
	/*  0 */ 2130903159, 2130903875 };

	public static final int[] styleableIds018 = new int[] {
	/*  0 */ 2130903698, 2130903701 };

	/**
	 * The same value can sit at different positions in different arrays. 16844159 is at position 0
	 * here but at position 1 in styleableIds044, which adds 16842804 before it. A position is only
	 * meaningful together with the array it belongs to.
	 */
	public static final int[] styleableIds043 = new int[] {
	/*  0 */ 16844159, 2130903546 };

	public static final int[] styleableIds044 = new int[] {
	/*  0 */ 16842804, 16844159, 2130903546 };

	/**
	 * styleableIds019 has 21 elements, the same count as styleableIds014, and both start with
	 * 16842964. They diverge from position 1 onward, so equal length and an equal first element do
	 * not make two arrays interchangeable.
	 */
	public static final int[] styleableIds019 = new int[] {
	/*  0 */ 16842964, 16842973, 16843039, 2130903325, 2130903409, 2130903448, 2130903450, 2130903452, 2130903453, 2130903454, 2130903455, 2130903458, 2130903459, 2130903460, 2130903461, 2130903462, 2130903463, 2130903464, 2130903468, 2130903471, 2130903596 };

	public static final int[] styleableIds020 = new int[] {
	/*  0 */ 2130903444 };

	public static final int[] styleableIds021 = new int[] {
	/*  0 */ 2130903126 };

	/**
	 * styleableIds022 runs from 2130903257 to 2130903267 but leaves out 2130903262, which appears
	 * instead in styleableIds014. Its ten elements therefore fill positions 0 to 9 rather than 0
	 * to 10.
	 */
	public static final int[] styleableIds022 = new int[] {
	/*  0 */ 2130903257, 2130903258, 2130903259, 2130903260, 2130903261, 2130903263, 2130903264, 2130903265, 2130903266, 2130903267 };

	public static final int[] styleableIds023 = new int[] {
	/*  0 */ 2130903698, 2130903701, 2130903740, 2130903741 };

	public static final int[] styleableIds024 = new int[] {
	/*  0 */ 16842766, 16842788, 16843078, 16843486, 16843487, 2130903407, 2130903408, 2130903474, 2130903475, 2130903819, 2130903820, 2130903821, 2130903825, 2130903826, 2130903827, 2130903859, 2130903860, 2130903861, 2130903862 };

	public static final int[] styleableIds025 = new int[] {
	/*  0 */ 16843039, 2130903072, 2130903084, 2130903105, 2130903108, 2130903109, 2130903325, 2130903586 };

	public static final int[] styleableIds045 = new int[] {
	/*  0 */ 2130903875 };

	public static final int[] styleableIds027 = new int[] {
	/*  0 */ 16842754, 16842994, 16843087 };

	/**
	 * styleableIds028 has 25 elements drawn from 2130903756 to 2130903781, with 2130903778 left
	 * out. Regenerating it as an unbroken range would insert that value at position 22. The last
	 * three elements would then move from positions 22 to 24 up to 23 to 25.
	 */
	public static final int[] styleableIds028 = new int[] {
	/*  0 */ 2130903756, 2130903757, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903767, 2130903768, 2130903769, 2130903770, 2130903771, 2130903772, 2130903773, 2130903774, 2130903775, 2130903776, 2130903777, 2130903779, 2130903780, 2130903781 };

	/**
	 * styleableIds029 holds 16 elements: twelve near 16.8 million followed by four near 2.13
	 * billion. That is the largest count of smaller values in any array here.
	 */
	public static final int[] styleableIds029 = new int[] {
	/*  0 */ 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903389, 2130903397, 2130903786, 2130903814 };

	public static final int[] styleableIds030 = new int[] {
	/*  0 */ 2130903812 };

	/**
	 * styleableIds046 is the longest array, with 62 elements at positions 0 to 61 and three
	 * smaller values first. Its larger values come in short consecutive runs separated by gaps,
	 * such as 2130903136 through 2130903146 at positions 3 to 13.
	 */
	public static final int[] styleableIds046 = new int[] {
	/*  0 */ 16842766, 16842906, 16843088, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146, 2130903268, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903328, 2130903329, 2130903330, 2130903331, 2130903332, 2130903333, 2130903337, 2130903338, 2130903339, 2130903340, 2130903341, 2130903342, 2130903343, 2130903411, 2130903412, 2130903413, 2130903414, 2130903418, 2130903419, 2130903420, 2130903421, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903655, 2130903656, 2130903657, 2130903663, 2130903664, 2130903665, 2130903698, 2130903701, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903748, 2130903749, 2130903750 };

	public static final int[] styleableIds031 = new int[] {
	/*  0 */ 16842804, 2130903334, 2130903335 };

	/**
	 * styleableIds047, the last array, has seven elements: six values ascending from 16842804,
	 * then 2130903108 at position 6. That value also appears in styleableIds032, styleableIds004,
	 * styleableIds005, styleableIds036, styleableIds014 and styleableIds025, each time at its own
	 * position.
	 */
	public static final int[] styleableIds047 = new int[] {
	/*  0 */ 16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903108 };
}
