/*
 * Callback delivering picked sport kind ids or picked sport ids as integer lists.
 */
package com.elsaren.util.listeners;

import java.util.ArrayList;

public interface LinePickListener {
    void onSportKindsPicked(ArrayList<Integer> sportKindIds);
    void onSportsPicked(ArrayList<Integer> sportIds);
}
