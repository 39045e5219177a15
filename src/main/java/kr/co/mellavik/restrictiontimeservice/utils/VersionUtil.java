/*
 * Compares two version strings, such as 1.2 or 1.2.3, in which each part is a single digit at an
 * even index with one separator character between parts. It reports whether the first string is
 * lower than, equal to or upper than the second. Strings of equal length, 3 or 5 characters, are
 * turned into integers and compared. Strings of different lengths are compared on their first two
 * digits, and the longer string wins a tie.
 */
package kr.co.mellavik.restrictiontimeservice.utils;

public class VersionUtil {
    /**
     * Results are relative to curVer: VER_LOWER means curVer is older than seVer.
     */
    public static final int VER_LOWER = -1;
    public static final int VER_EQUAL = 0;
    public static final int VER_UPPER = 1;

    public static int getVersionCompare(String curVer, String seVer){
        int curVerSize = curVer.length();
        int seVerSize = seVer.length();

        if (curVerSize == seVerSize){
            // For example, 1.2.3 against 1.3.0 becomes 123 against 130, giving VER_LOWER.
            if ( curVerSize == 5){
                int getCurVer = versionStr5ToInt(curVer);
                int getSeVer  = versionStr5ToInt(seVer);
                if(getCurVer == getSeVer)
                    return VER_EQUAL;
                else if(getCurVer < getSeVer)
                    return VER_LOWER;
                else if(getCurVer > getSeVer)
                    return VER_UPPER;
            }else if(curVerSize == 3){
                int getCurVer = versionStr3ToInt(curVer);
                int getSeVer  = versionStr3ToInt(seVer);
                if(getCurVer == getSeVer)
                    return VER_EQUAL;
                else if(getCurVer < getSeVer)
                    return VER_LOWER;
                else if(getCurVer > getSeVer)
                    return VER_UPPER;
            }

        }else {
            if(curVerSize > seVerSize) {
                int getCurBigNum   = Integer.parseInt(curVer.substring(0,1));
                int getSeBigNum    = Integer.parseInt(seVer.substring(0, 1));
                if (getCurBigNum > getSeBigNum)
                    return VER_UPPER;
                else if (getCurBigNum < getSeBigNum)
                    return VER_LOWER;
                int getCurSecondNum = Integer.parseInt(curVer.substring(2,3));
                int getSeSecondNum  = Integer.parseInt(seVer.substring(2,3));

                if(getCurSecondNum > getSeSecondNum)
                    return VER_UPPER;
                else if (getCurSecondNum < getSeSecondNum)
                    return VER_LOWER;
                // Major and minor digits are tied and curVer is longer, so it counts as newer:
                // 1.2.3 against 1.2 gives VER_UPPER.
                return VER_UPPER;

            }else if(seVerSize>curVerSize){
                int getCurBigNum   = Integer.parseInt(curVer.substring(0,1));
                int getSeBigNum    = Integer.parseInt(seVer.substring(0, 1));
                if (getCurBigNum > getSeBigNum)
                    return VER_UPPER;
                else if (getCurBigNum < getSeBigNum)
                    return VER_LOWER;
                int getCurSecondNum = Integer.parseInt(curVer.substring(2,3));
                int getSeSecondNum  = Integer.parseInt(seVer.substring(2,3));

                if(getCurSecondNum > getSeSecondNum)
                    return VER_UPPER;
                else if (getCurSecondNum < getSeSecondNum)
                    return VER_LOWER;

                // A tie with the shorter curVer: 1.2 against 1.2.3 gives VER_LOWER.
                return VER_LOWER;

            }

        }
        // Reached only when both strings share a length other than 3 or 5, so such pairs always
        // read as lower.
        return VER_LOWER;

    }

    /**
     * Reads the digits at indexes 0, 2 and 4. A non-digit at any of these makes parseInt throw
     * NumberFormatException.
     */
    private static int versionStr5ToInt(String version){
        int getBigVer = Integer.parseInt(version.substring(0, 1));
        int getMidVer = Integer.parseInt(version.substring(2, 3));
        int getSmaVer = Integer.parseInt(version.substring(4, 5));
        return (getBigVer * 100) + (getMidVer * 10) + getSmaVer;

    }

    private static int versionStr3ToInt(String version){
        int getBigVer = Integer.parseInt(version.substring(0, 1));
        int getMidVer = Integer.parseInt(version.substring(2, 3));
        return (getBigVer * 10) + getMidVer;
    }
}
