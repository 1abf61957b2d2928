/*
 * Tests in-app payment, the owned check, and the consent dialog shown on a first launch. The
 * BillingClient here always connects, lists each product and ends each billing flow with
 * USER_CANCELED, and it only holds the purchases added with addPurchase, so each test chooses what
 * counts as owned. The consent tests build the activity themselves, so the dialog stays open until
 * a button is clicked. They then check the stored answer and, after newProcess, that a relaunch
 * reuses that answer.
 */
package eu.evrezo.acrobatgeckonewyork;

import static dg.Launcher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.chartboost.sdk.Chartboost;

import dg.Engine;
import dg.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** In-app purchase and check, and the EU consent dialog. */
public class BillingConsentTest extends GameTestBase {
    @Test
    public void paymentEndsUnpaidOrAlreadyOwned() {
        DGRenderer renderer = startEngine();
        // The purchase is added before the payment, so "coins" is the only product that is not
        // owned: its flow ends cancelled with -154, while "owned_level" answers -152.
        BillingClient.addPurchase(new Purchase("owned_level", Purchase.PurchaseState.PURCHASED));
        renderer.InAppPayment("coins");
        idle();
        assertEquals("[BackFromJava(-154)]", Engine.calls.toString());
        Engine.calls.clear();
        renderer.InAppPayment("owned_level");
        idle();
        assertEquals("[BackFromJava(-152)]", Engine.calls.toString());
    }

    @Test
    public void checkTellsOwnedFromNotOwned() {
        DGRenderer renderer = startEngine();
        BillingClient.addPurchase(new Purchase("owned_pack", Purchase.PurchaseState.PURCHASED));
        renderer.InAppCheck("other_pack");
        renderer.InAppCheck("owned_pack");
        // Both checks are posted before a single idle, and the answers come back in call order:
        // -156 for the product not owned, then -155 for the owned one.
        idle();
        assertEquals("[BackFromJava(-156), BackFromJava(-155)]", Engine.calls.toString());
    }

    /** Launches with no stored answer and returns the consent dialog, not yet answered. */
    private AlertDialog consentDialog() {
        // The activity is built directly instead of through launch(), so no consent button is
        // pressed and the dialog stays unanswered.
        controller = Robolectric.buildActivity(ActivityPlay.class).setup();
        activity = controller.get();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.gdpr_text), ((TextView) shadowOf(dialog).getView()).getText().toString());
        assertNotNull(activity.m_Layout);
        // No banner exists while consent is still pending, though the layout has already been
        // made.
        assertEquals(null, ActivityPlay.m_BannerAd);
        return dialog;
    }

    @Test
    public void consentYesStoresPersonalizedAndContinuesTheLaunch() {
        AlertDialog dialog = consentDialog();
        // The neutral button opens the privacy link through an ACTION_VIEW intent and leaves the
        // dialog open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(dialog.isShowing());

        answerAndRelaunch(dialog, AlertDialog.BUTTON_POSITIVE, true, Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
    }

    @Test
    public void consentNoStoresNonPersonalized() {
        answerAndRelaunch(consentDialog(), AlertDialog.BUTTON_NEGATIVE, false, Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
    }

    /** The answer closes the dialog, the launch goes on, and a later launch keeps the answer without asking. */
    private void answerAndRelaunch(AlertDialog dialog, int button, boolean personalized, Chartboost.CBPIDataUseConsent consent) {
        dialog.getButton(button).performClick();
        assertFalse(dialog.isShowing());
        // The data unpack only finishes after the answer, which shows the launch was held until
        // then.
        assertTrue(Launcher.waitForUnpack(activity));
        assertEquals(personalized, EUConsent.m_PersonalizedAds);
        assertNotNull(ActivityPlay.m_BannerAd);
        assertEquals(consent, Chartboost.getPIDataUseConsent());

        // newProcess resets EUConsent.m_PersonalizedAds to true, so a false value at the end can
        // only come from the stored answer.
        newProcess();
        launch();
        // The latest dialog is still the one answered earlier, so the relaunch showed no new
        // consent dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(personalized, EUConsent.m_PersonalizedAds);
    }
}
