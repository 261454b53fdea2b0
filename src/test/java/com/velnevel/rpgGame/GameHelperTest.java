/*
 * Checks Play Games sign-in through RPGGameActivity. GooglePlus asks for GET_ACCOUNTS; once that
 * is granted, Unity gets SendToken with the account's token and name, or LoginFailed when no
 * account exists. Score and achievement calls, read back from the log tag Games, are recorded only
 * between sign-in and sign-out.
 */
package com.velnevel.rpgGame;

import static com.velnevel.rpgGame.UnityHost.answerPermissions;
import static com.velnevel.rpgGame.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest
{
    private final RPGGameActivity activity = Robolectric.buildActivity(RPGGameActivity.class).create().start().resume().get();

    private void addAccount()
    {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
    }

    private void signIn()
    {
        addAccount();
        // Answers the permission request made at launch, so the next request read is the one
        // GooglePlus makes.
        answerPermissions(activity, true);
        activity.GooglePlus("x");
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granting GET_ACCOUNTS lets the activity finish sign-in through GameHelper.doTask.
        answerPermissions(activity, true);
    }

    private static int recorded()
    {
        return ShadowLog.getLogsForTag("Games").size();
    }

    @Test
    public void signInSendsTheAccountAndItsToken()
    {
        signIn();
        String token = sent("SendToken").get(0);
        assertTrue(token, token.matches("\\{\"idToken\":\"[^\"]+\",\"name\":\"player@example.com\"\\}"));
    }

    @Test
    public void signInFailsWithoutAnAccountAndWorksAgainAfter()
    {
        activity.GooglePlus("x");
        // With no account, sign-in fails; the later success shows that a failure leaves nothing
        // blocking a retry.
        assertEquals(Collections.singletonList("{\"error\":\"loginFailed\"}"), sent("LoginFailed"));
        signIn();
        assertEquals(1, sent("SendToken").size());
    }

    @Test
    public void scoresAndAchievementsOnlyWhenSignedIn()
    {
        activity.CommitScore("board1_1200");
        activity.UnlockAchievements("ach1");
        assertEquals(0, recorded());

        signIn();
        activity.CommitScore("board1_1200");
        // board1_1200 splits at its underscore into board board1 and score 1200.
        assertTrue(ShadowLog.getLogsForTag("Games").get(0).msg.startsWith("score 1200 by player@example.com on board1"));
        activity.CommitScore("board_1_50");
        activity.CommitScore("board1");
        // Neither a second underscore nor a missing one records a score: the count stays at 1.
        assertEquals(1, recorded());
        activity.UnlockAchievements("ach1");
        assertTrue(ShadowLog.getLogsForTag("Games").get(1).msg.startsWith("achievement ach1 unlocked by player@example.com"));

        activity.GooglePlusLoginOut("x");
        int before = recorded();
        activity.CommitScore("board1_50");
        activity.UnlockAchievements("ach2");
        assertEquals(before, recorded());
    }
}
