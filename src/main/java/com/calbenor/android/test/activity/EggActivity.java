/*
 * Shows one debug screen chosen by a string extra: startWithMode accepts only four known mode
 * strings and launches the activity with that string under "key_type". onCreate then maps the
 * string to a fragment that fills the whole content view. An absent or unmatched type ends on the
 * egg fragment.
 */
package com.calbenor.android.test.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calbenor.android.pay.PayTestFragment;
import com.calbenor.android.test.fragment.DeveloperFragment;
import com.calbenor.android.test.fragment.EggFragment;
import com.calbenor.android.test.fragment.MenuFragment;
import com.calbenor.base.common.BaseLifeCycleActivity;

public class EggActivity extends BaseLifeCycleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used when the extra is missing; "egg" matches no case, so it reaches the default branch
        // just as "egg mode" does.
        String type = "egg";
        Intent intent = this.getIntent();
        if(intent.hasExtra("key_type")) {
            type = intent.getStringExtra("key_type");
        }
        Fragment fragment;
        switch(type) {
            case "test mode":
                fragment = new MenuFragment();
                break;
            // developer mode.
            case "dev mode":
                fragment = new DeveloperFragment();
                break;
            case "pay mode":
                fragment = new PayTestFragment();
                break;
            // egg fragment.
            case "egg mode":
            default:
                fragment = new EggFragment();
                break;
        }
        // Replacing android.R.id.content puts the fragment over the activity's root view, so no
        // layout file is needed; each call to onCreate swaps in a fresh fragment.
        this.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * To start this activity with a given type.
     * @param context context
     * @param type type
     */
    public static void startWithMode(Context context, String type) {
        // Any other string, including null, is silently ignored and nothing starts; "pay mode" is
        // accepted here even though no dedicated starter method exists for it below.
        if("test mode".equals(type) || "dev mode".equals(type) || "pay mode".equals(type) || "egg mode".equals(type)) {
            Intent intent = new Intent(context, EggActivity.class);
            intent.putExtra("key_type", type);
            // NEW_TASK lets callers pass a non-activity context, such as the application context,
            // without the start being rejected.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * To start this activity with egg fragment.
     */
    public static void startEggMode(Context context) {
        startWithMode(context, "egg mode");
    }

    /**
     * Start this activity with developer fragment.
     */
    public static void startDevMode(Context context) {
        startWithMode(context, "dev mode");
    }

    /**
     * Start this activity in test mode.
     */
    public static void startTestMode(Context context) {
        startWithMode(context, "test mode");
    }
}
