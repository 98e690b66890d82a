package com.mbitadsdk;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the ad SDK's AdRepository: the house ads of a kind ("Int" for interstitials). The
 * house-ad server is not reachable here, so the repository holds no ads and each kind is empty.
 */
public class AdRepository {
    public final Context context;
    public final boolean refresh;

    public AdRepository(Context context, boolean refresh) {
        this.context = context;
        this.refresh = refresh;
    }

    public ArrayList<AdItem> getAdItems(String type) {
        return new ArrayList<>();
    }
}
