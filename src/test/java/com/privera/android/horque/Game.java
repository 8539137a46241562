package com.privera.android.horque;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the game's activity for a test; end(), in @After, destroys every one a test started. */
final class Game {
    private static final List<ActivityController<HorqueActivity>> started = new ArrayList<>();

    static ActivityController<HorqueActivity> start(Intent... launch) {
        ActivityController<HorqueActivity> game = launch.length > 0
                ? Robolectric.buildActivity(HorqueActivity.class, launch[0]) : Robolectric.buildActivity(HorqueActivity.class);
        started.add(game.setup());
        return game;
    }

    static void end() {
        started.forEach(ActivityController::close);
        started.clear();
    }
}
