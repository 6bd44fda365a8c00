package com.quaderel.xgnyytbx.ety;

/**
 * The word of the word books, phonics and alphabet units (filled in by their screens).
 */
public class Word {
}
