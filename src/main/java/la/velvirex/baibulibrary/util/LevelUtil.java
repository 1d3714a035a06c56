/*
 * Maps a level number to a crown drawable resource id: levels 1 to 5 each get their own crown, and
 * any other value, such as 0, a negative number or 6, falls through to the grey five-crown image.
 */
package la.velvirex.baibulibrary.util;

import la.velvirex.baibulibrary.R;

public class LevelUtil {

    public static int getLevel(int level){
        if (1 == level){
            return R.drawable.crown_one;
        }else if (2 == level){
            return R.drawable.crown_two;
        }else if (3 == level){
            return R.drawable.crown_three;
        }else if (4 == level){
            return R.drawable.crown_four;
        }else if (5 == level){
            return R.drawable.crown_five;
        }else {
            return R.drawable.crown_five_grey;
        }
    }
}
