/*
 * Maps strings to alphabet sections for an Android SectionIndexer by comparing each string's first
 * character with a letter. The comparison uses a primary-strength Collator, so case and accents
 * are ignored. getPositionForSection binary-searches the array, which must be sorted in that
 * order, and caches each result per letter. Later searches reuse the cached position of the
 * previous letter as the lower bound. getSectionForPosition scans the alphabet linearly instead.
 */
package net.norritra.android.apps.pinnedheader;

import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.text.Collator;

public class StringArrayAlphabetIndexer implements SectionIndexer {

  protected String[] mArray;
  protected CharSequence mAlphabet;
  
  /**
   * Cache from a letter char to the row position found for it.
   */
  private SparseIntArray mAlphaMap;
  private String[] mAlphabetArray;
  private int mAlphabetLength;
  private Collator mCollator;
  
  /**
   * Constructs the indexer.
   *
   * @param array Array of strings.
   * @param alphabet String containing the alphabet, with 1 or more characters.
   */
  public StringArrayAlphabetIndexer(String[] array, CharSequence alphabet) {
    this.mArray = array;
    this.mAlphabet = alphabet;
    this.mAlphabetLength = alphabet.length();
    
    this.mAlphabetArray = new String[this.mAlphabetLength];
    for (int i = 0; i < this.mAlphabetLength; i++) {
      this.mAlphabetArray[i] = Character.toString(this.mAlphabet.charAt(i));
    }

    this.mAlphaMap = new SparseIntArray(this.mAlphabetLength);
    
    this.mCollator = Collator.getInstance();
    // Primary strength makes "a", "A" and "á" compare equal.
    this.mCollator.setStrength(Collator.PRIMARY);
  }
  
  @Override
  public Object[] getSections() {
    return mAlphabetArray;
  }
  
  /**
   * An empty word is compared as a single space.
   */
  protected int compare(String word, String letter) {
    String firstLetter = word.length() == 0 ? " " : word.substring(0, 1);
    return mCollator.compare(firstLetter, letter);
  }

  @Override
  public int getPositionForSection(int section) {
    int start = 0;
    int end;
    int pos;

    SparseIntArray alphaMap = mAlphaMap;
    
    if (mArray == null || mAlphabet == null) {
        return 0;
    }
    end = mArray.length;

    // Section 0 always starts at row 0, so no search or caching is done for it.
    if (section <= 0) {
        return 0;
    }
    if (section >= mAlphabetLength) {
        section = mAlphabetLength - 1;
    }

    final char letter = mAlphabet.charAt(section);
    final String strLetter = Character.toString(letter);

    int curLetter = alphaMap.get(letter, Integer.MIN_VALUE);
    if (Integer.MIN_VALUE != curLetter) {
        if (curLetter >= 0) {
            return curLetter;
        } else {
            end = -curLetter;
        }
    }
    
    // A cached position for the previous letter is a valid lower bound because the array is
    // sorted.
    if (section > 0) {
        final char prevLetter = mAlphabet.charAt(section - 1);
        curLetter = alphaMap.get(prevLetter, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE != curLetter) {
            start = Math.abs(curLetter);
        }
    }

    // Finds the first row whose first letter collates at or after the letter, or the array length
    // if there is none. For {"apple","Banana","cherry"} and section "B": pos 1 matches, so end=1
    // and pos=0. "a" is lower, so start=1 and pos=1, the loop ends, and the result is 1.
    pos = (start + end) / 2;

    while ((pos < end)) {
      String row = mArray[pos];
      // Null rows are skipped by stepping backwards.
      if (row == null) {
          if (pos == 0) {
              break;
          }
          pos--;
          continue;
      }

      int comp = compare(row, strLetter);
      if (comp != 0) {
          if (comp < 0) {
              start = pos + 1;
              if (start >= mArray.length) {
                  pos = mArray.length;
                  break;
              }
          } else {
              end = pos;
          }
          pos = (start + end) / 2;
      } else {
          if (start != pos) {
          end = pos;
          pos = (start + end) / 2;
          } else {
              break;
          }
      }
    }

    alphaMap.put(letter, pos);
    return pos;
  }

  @Override
  public int getSectionForPosition(int position) {
    int section = 0;
    final String curName = mArray[position];
    if (curName == null) {
      return section;
    }
    // Returns the first matching letter, or 0 if none matches or the row is null.
    for (int i = 0; i < this.mAlphabetLength; i++) {
      final String strLetter = Character.toString(this.mAlphabet.charAt(i));
      int comp = compare(curName, strLetter);
      if (comp == 0) {
        section = i;
        break;
      }
    }
    return section;
  }
}
