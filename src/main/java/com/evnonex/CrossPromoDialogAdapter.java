package com.evnonex;

import android.content.Context;

import com.evnonex.newscreen.CrossPromoAdapter;

import java.util.ArrayList;

/**
 * The exit dialog's row of promoted apps; its items are those of the home screen's grid.
 */
public class CrossPromoDialogAdapter extends CrossPromoAdapter {

    /**
     * Inflates and binds exactly as CrossPromoAdapter, with the same item layout and list.
     */
    public CrossPromoDialogAdapter(Context context, ArrayList<CrossPromoApp> apps) {
        super(context, apps);
    }
}
