/*
 * Orders names by how they match a search string. A name containing the string at index 0 sorts
 * first, then one where it follows a non-alphanumeric character, then one matching mid-word, then
 * one not matching. Ties fall back to case-sensitive String.compareTo.
 */
package ru.meldator.vipnetcomm.util;

public class NamesSearchHelper {

    public static int compare(String searchString, String str1, String str2) {
        if (searchString == null || searchString.isEmpty() ) {
            return str1.compareTo(str2);
        }
        int index1 = getPriorityIndexOf(searchString, str1);
        int index2 = getPriorityIndexOf(searchString, str2);

        int result;

        // This branch runs unless both indices are 0 or both are -1. Those two cases have equal
        // rank and are ordered by compareTo.
        if ((index1 != 0 || index2 != 0) && (index1 != -1 || index2 != -1)) {
            if (index1 == 0) {
                return -1;
            } else if (index2 == 0) {
                return 1;
            }

            if (index1 == -1) {
                return 1;
            } else if (index2 == -1) {
                return -1;
            }

            // Both indices are positive here, so index - 1 is a valid position.
            boolean isStr1StartFromSpace = !Character.isLetterOrDigit(str1.charAt(index1 - 1));
            boolean isStr2StartFromSpace = !Character.isLetterOrDigit(str2.charAt(index2 - 1));
            result = (isStr1StartFromSpace == isStr2StartFromSpace) ? str1.compareTo(str2) : (isStr1StartFromSpace ? -1 : 1);
            return result;
        } else {
            result = str1.compareTo(str2);
            return result;
        }
    }

    public static int getPriorityIndexOf(String searchString, String where){
        int i = -1, indexOf = 0;
        if(searchString != null && !searchString.isEmpty()) {
            // Scanning continues past mid-word hits. For "ann" in "joann ann", the hit at 2
            // follows 'o', so the search moves on and returns 6, which follows a space. With only
            // mid-word hits, the last one is returned. With no hit, the result is -1.
            while ((indexOf = where.indexOf(searchString, indexOf)) != -1) {
                i = indexOf;
                if (indexOf != 0 && Character.isLetterOrDigit(where.charAt(indexOf - 1))) {
                    indexOf++;
                } else {
                    break;
                }
            }
            return i;
        }
        return 0;
    }
}
