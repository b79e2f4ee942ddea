/*
 * Robolectric tests for Activity_AvatarSelection, opened with the server's "AA" reply as its
 * "data" extra as a screen would be after that reply. They check that the green ring marks only
 * the avatar equal to AppConfig.profilePicture, that no extra leaves the grid without an adapter,
 * that close finishes the activity and that an immediate second tap sends no second "UA" request.
 */
package com.braverel.ludopro2018game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import utils.AppConfig;

public class AvatarSelectionTest extends GameTestBase {

    private Activity_AvatarSelection open() {
        Intent intent = new Intent().putExtra("data", server.replies.get("AA"));
        return Robolectric.buildActivity(Activity_AvatarSelection.class, intent).setup().get();
    }

    /**
     * Reads the drawable resource the row's image container background was created from, so rings
     * compare by id.
     */
    private static int ring(RecyclerView grid, int position) {
        return shadowOf(row(grid, position).findViewById(R.id.frmImageContainer).getBackground()).getCreatedFromResId();
    }

    @Test
    public void gridRingsTheCurrentAvatar() {
        // The assertions expect this path at position 1 of the three and nowhere else.
        AppConfig.getInstance().profilePicture = "avatars/a2.png";
        RecyclerView grid = open().findViewById(R.id.recycler_view);

        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(R.drawable.user_background, ring(grid, 0));
        assertEquals(R.drawable.img_green_ring, ring(grid, 1));
        assertEquals(R.drawable.user_background, ring(grid, 2));
    }

    @Test
    public void noDataLeavesTheGridEmpty() {
        Activity_AvatarSelection selection = Robolectric.buildActivity(Activity_AvatarSelection.class).setup().get();
        assertNull(((RecyclerView) selection.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void closeCloses() {
        Activity_AvatarSelection selection = open();
        tap(selection.findViewById(R.id.btnClose));
        assertTrue(selection.isFinishing());
    }

    @Test
    public void secondTapWithinASecondIsIgnored() throws Exception {
        RecyclerView grid = open().findViewById(R.id.recycler_view);
        tap(row(grid, 0).findViewById(R.id.frmImageContainer));
        // A raw click on row 2 right after the tap on row 0; only one request arrives, so the
        // picture becomes the row 0 avatar and a single "UA" is sent.
        row(grid, 2).findViewById(R.id.frmImageContainer).performClick();
        waitFor(() -> server.received.size() == 1);

        assertEquals("avatars/a1.png", AppConfig.getInstance().profilePicture);
        assertEquals(1, requests("UA").size());
    }
}
