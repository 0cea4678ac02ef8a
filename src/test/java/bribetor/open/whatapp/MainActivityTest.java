/*
 * Drives MainActivity under Robolectric and checks what its screen shows and what it launches.
 * Clipboard, telephony and package manager state set on app before start is what the activity sees
 * at creation. The helpers that read started intents take them off a queue, so successive calls
 * read successive launches in order.
 */
package bribetor.open.whatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    String listing = "https://play.google.com/store/apps/details?id=bribetor.open.whatapp";

    MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The tests expect art and button visibility to follow each setText at once, so the screen
     * reflects all three boxes when this returns.
     */
    MainActivity fill(String prefix, String number, String msg) {
        MainActivity a = start();
        a.edtautoprefix.setText(prefix);
        a.edtnumber.setText(number);
        a.edtmsg.setText(msg);
        return a;
    }

    /**
     * Only the text matters to the tests; set it before start, since the paste button is expected
     * to reflect the clipboard as the screen opens.
     */
    void clip(String text) {
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("n", text));
    }

    int art(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the data URI of the next launched intent; if nothing was launched the shadow gives
     * null and this throws.
     */
    String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    /**
     * Sharing goes through a chooser: its title is checked here, then the wrapped intent is
     * unwrapped and its text returned.
     */
    String chooserText(Activity a, String title) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Calls the menu's click listener directly with the item at that index; the tests use 0 to
     * share, 1 to rate and 2 for the privacy page.
     */
    void more(MainActivity a, int item) {
        a.laymore.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }

    @Test
    public void mainScreenOpensSizedWithAnAdRequested() {
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.laytop).getVisibility());
        assertTrue(a.mInterstitialAd.isLoaded());
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The open button is 911 of 1080 design units wide, with integer division: at 480 px, 480
        // * 911 / 1080 gives 404.
        assertEquals(width * 911 / 1080, a.btnopen.getLayoutParams().width);
        assertEquals("", a.edtautoprefix.getText().toString());
    }

    @Test
    public void prefixComesFromTheNetworkCountry() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("gb");
        assertEquals("44", start().edtautoprefix.getText().toString());
    }

    @Test
    public void telLinkOpensTheMainScreenWithItsNumber() {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:07700900123"));
        // Resolving a dial intent proves the manifest routes tel links to MainActivity; the number
        // then lands in the box unchanged, leading zero included.
        ResolveInfo info = app.getPackageManager().resolveActivity(dial, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, dial).setup().get();
        assertEquals("07700900123", a.edtnumber.getText().toString());
    }

    @Test
    public void suggestionsMatchDigitsAndNamesAndPickingKeepsTheDigits() throws Exception {
        MainActivity a = start();
        CustomListAdapter adapter = (CustomListAdapter) a.edtautoprefix.getAdapter();
        a.edtautoprefix.setText("44");
        // Five entries contain 44, among them Angola (+244), since matching is by substring and
        // not by code.
        settle(() -> adapter.getCount() == 5);
        assertTrue(adapter.shown.contains("United Kingdom (+44)") && adapter.shown.contains("Angola (+244)"));
        // Upper case still matches because the filter lowers both sides, and only one entry
        // contains kingdom.
        a.edtautoprefix.setText("KINGDOM");
        settle(() -> adapter.getCount() == 1);
        assertEquals("United Kingdom (+44)", adapter.getItem(0));
        // Picks position 0 of the filtered list; the box must then hold only the digits, not the
        // whole entry.
        a.edtautoprefix.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("44", a.edtautoprefix.getText().toString());
    }

    /** Lets the suggestion filter, which works on a thread of its own, hand its results on. */
    void settle(BooleanSupplier done) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 seconds: each sleep gives the worker thread time, and
        // idling the main looper runs publishResults. If done never holds, this returns quietly
        // and the next assertion fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void artFollowsTheTenCharacterAndPrefixRule() {
        // Nine digits leave send disabled, while a prefix alone already enables the prefix art.
        MainActivity a = fill("44", "123456789", "");
        assertEquals(R.drawable.send_disable, art(a.btnopen));
        assertEquals(R.drawable.prefix_enable, art(a.btnprefix));
        assertEquals(R.drawable.message_disable, art(a.imgms));
        // Ten digits is the threshold: send, share, number art and erase all switch on.
        a.edtnumber.setText("1234567890");
        a.edtmsg.setText("hi");
        assertEquals(R.drawable.send_enable, art(a.btnopen));
        assertEquals(R.drawable.share_enable, art(a.btnshare));
        assertEquals(R.drawable.number_enable, art(a.imgph));
        assertEquals(R.drawable.message_enable, art(a.imgms));
        assertEquals(View.VISIBLE, a.btnerase.getVisibility());
        // Clearing the prefix disables share and prefix art and hides erase, though the number is
        // still there.
        a.edtautoprefix.setText("");
        assertEquals(R.drawable.share_disable, art(a.btnshare));
        assertEquals(R.drawable.prefix_disable, art(a.btnprefix));
        assertEquals(View.GONE, a.btnerase.getVisibility());
    }

    @Test
    public void eraseEmptiesTheNumber() {
        MainActivity a = fill("44", "1234567890", "");
        a.btnerase.performClick();
        assertEquals("", a.edtnumber.getText().toString());
    }

    @Test
    public void pasteWritesTheParsedClipboardNumber() {
        // The plus sign and leading zeros are expected to vanish: +0012345678 pastes as 12345678.
        clip("+0012345678");
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.btnpaste.getVisibility());
        a.btnpaste.performClick();
        assertEquals("12345678", a.edtnumber.getText().toString());
    }

    @Test
    public void pasteIsNotOfferedForShortOrUnparsedText() {
        // Five digits are too short and dashes are not accepted; the text is the assertion
        // message, so a failure names the clip.
        for (String text : new String[]{"12345", "12-345-678"}) {
            clip(text);
            assertEquals(text, View.INVISIBLE, start().btnpaste.getVisibility());
        }
    }

    @Test
    public void pasteStaysHiddenBesideEraseWhenThePrefixIsEdited() {
        clip("9876543210");
        MainActivity a = fill("4", "1234567890", "");
        // While erase shows beside a filled number, paste stays gone; emptying the number brings
        // it back.
        a.edtautoprefix.setText("44");
        assertEquals(View.VISIBLE, a.btnerase.getVisibility());
        assertEquals(View.GONE, a.btnpaste.getVisibility());
        a.edtnumber.setText("");
        assertEquals(View.VISIBLE, a.btnpaste.getVisibility());
    }

    @Test
    public void sendOpensTheChatLinkAfterTheAd() {
        MainActivity a = fill("+44", "1234567890", "hi");
        a.btnopen.performClick();
        assertEquals("whatsapp://send/?phone=441234567890&text=hi", started(a));
        // An ad must count as loaded again after the click.
        assertTrue(a.mInterstitialAd.isLoaded());
        a.edtmsg.setText("");
        a.btnopen.performClick();
        assertEquals("whatsapp://send/?phone=441234567890", started(a));
        a.edtmsg.setText("Tom & Jerry #1 at 50%");
        a.btnopen.performClick();
        // Ampersand, hash and percent survive the round trip only if the message is encoded in the
        // URI.
        assertEquals("Tom & Jerry #1 at 50%", Uri.parse(started(a)).getQueryParameter("text"));
    }

    @Test
    public void sendRefusesAShortNumberOrNoPrefix() {
        MainActivity a = fill("44", "123456789", "");
        // The number is checked first, so a short number with a prefix gives the number toast;
        // with no prefix comes the prefix toast, and nothing is launched either time.
        a.btnopen.performClick();
        assertEquals("Enter Valid Number", ShadowToast.getTextOfLatestToast());
        a.edtautoprefix.setText("");
        a.btnopen.performClick();
        assertEquals("Enter valid Prefix", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void sendToastsWhenNothingOpensTheLink() {
        // With activity checking on, starting an intent that no activity resolves fails, which
        // must surface as the not-found toast.
        shadowOf(app).checkActivities(true);
        fill("44", "1234567890", "").btnopen.performClick();
        assertEquals("WhatsApp is Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheWebLink() {
        MainActivity a = fill("44", "1234567890", "hi");
        a.btnshare.performClick();
        // Share builds the web link rather than the app link and offers it through a chooser
        // titled Send To.
        assertEquals("http://api.whatsapp.com/send?phone=441234567890&text=hi", chooserText(a, "Send To"));
        a.edtmsg.setText("see you at 5 & bring #2");
        a.btnshare.performClick();
        assertEquals("see you at 5 & bring #2", Uri.parse(chooserText(a, "Send To")).getQueryParameter("text"));
        a.edtnumber.setText("123");
        a.btnshare.performClick();
        assertEquals("Enter Valid Number", ShadowToast.getTextOfLatestToast());
        a.edtautoprefix.setText("");
        a.btnshare.performClick();
        assertEquals("Enter Prefix", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreMenuSharesAndRatesTheApp() {
        MainActivity a = start();
        more(a, 0);
        assertEquals(listing, chooserText(a, "Share via"));
        more(a, 1);
        assertEquals("market://details?id=bribetor.open.whatapp", started(a));
    }

    @Test
    public void rateFallsBackToTheWebListingWithoutAStore() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only a browser resolves the web listing, and with activity checking on the market link
        // fails, so rate must fall back to the listing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(listing)), browser);
        shadowOf(app).checkActivities(true);
        MainActivity a = start();
        more(a, 1);
        assertEquals(listing, started(a));
    }

    @Test
    public void privacyPolicyOpensAndShowsThePolicy() {
        MainActivity a = start();
        more(a, 2);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivacyPage.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PrivacyPage.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The policy text view is expected as the first child of the first child of the content
        // view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.privacy_policy), text.getText().toString());
    }

    @Test
    public void pickedCountryCodeReachesThePrefixBox() {
        MainActivity a = start();
        a.btnprefix.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PrefixSelection.class.getName(), pick.getComponent().getClassName());
        PrefixSelection p = Robolectric.buildActivity(PrefixSelection.class, pick).setup().get();
        p.lsprefix.performItemClick(null, Arrays.asList(p.acountrycode).indexOf("United Kingdom (+44)"), 0);
        assertEquals("Selected : 44", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Robolectric does not carry results between activities, so the picker's result is fed
        // back by hand.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertEquals("44", a.edtautoprefix.getText().toString());
    }
}
