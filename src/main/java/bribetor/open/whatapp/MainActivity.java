/*
 * Collects a phone number, a numeric country prefix and an optional message, then either opens a
 * WhatsApp send URI directly or shares an api link through the system chooser. onCreate binds the
 * views through init, sets sizes and listeners, and pre-fills the prefix from the network country
 * ISO. onResume checks the clipboard for a number to offer on the paste button. The open button
 * and the return from PrefixSelection both go through the one interstitial ad when it is loaded,
 * and then the real work runs in onAdClosed. The three text watchers and onResume share
 * clipboardHasNumber to decide whether the paste button shows.
 */
package bribetor.open.whatapp;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    /**
     * clipboardHasNumber is 1 only while onResume found clipboard text that parsed as a long; the
     * text watchers show the paste button only then. ReqPrefix keeps its default of 0.
     */
    int clipboardHasNumber = 0, ReqPrefix;
    /**
     * View references are set by init(); they are null until then, so every layout and listener
     * call in onCreate has to come after init().
     */
    ImageView btnopen, btnshare, btnprefix, btnerase, imgph, imgms, btnpaste;
    EditText edtnumber, edtmsg;
    /**
     * One interstitial is used for every show; onAdClosed starts the next load, so isLoaded is
     * false after a show until that load completes.
     */
    public InterstitialAd mInterstitialAd;
    Context cn = this;
    /**
     * Each aisocode entry is split on spaces and matched word by word against the network ISO
     * code; MyUtils.getNumbers on the matched entry gives the prefix text.
     */
    String[] acountrycode, aisocode;
    ArrayList<String> aliso;
    AutoCompleteTextView edtautoprefix;
    RelativeLayout laytop,laymore;
    RelativeLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the first ad load; until it finishes, isLoaded is false and the open button goes
        // straight to openWhatsApp.
        initFullScreenAd();
        // Must run before any line below that touches a view field.
        init();
        laymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moremenu(view);
            }
        });
        // If reading a number from the launch intent fails, the exception is swallowed so the
        // activity still opens.
        try {
            Intent intent = getIntent();
            String number = PhoneNumberUtils.getNumberFromIntent(intent,
                    MainActivity.this);
            edtnumber.setText(number);
        } catch (Exception e) {
        }

        // The watchers are added after the intent number is set, so that setText does not run
        // them.
        textwatcher();

        layoutParams = MyUtils.getParam(1080, 210, cn);
        laytop.setLayoutParams(layoutParams);


        btnprefix.setLayoutParams(MyUtils.getParam(50, 50, cn));
        imgph.setLayoutParams(MyUtils.getParam(50, 50, cn));
        imgms.setLayoutParams(MyUtils.getParam(50, 50, cn));
        btnpaste.setLayoutParams(MyUtils.getParam(55, 58, cn));
        btnerase.setLayoutParams(MyUtils.getParam(55, 58, cn));
        btnopen.setLayoutParams(MyUtils.getParam(911, 140, cn));
        btnshare.setLayoutParams(MyUtils.getParam(911, 140, cn));

        // The width is 380/1080 of the screen width with integer division, e.g. a 720 px screen
        // gives 273600 / 1080 = 253 px; the height wraps the content.
        layoutParams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 380) / 1080, RelativeLayout.LayoutParams.WRAP_CONTENT);
        edtautoprefix.setLayoutParams(layoutParams);


        btnerase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtnumber.setText("");
            }
        });

        btnprefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ReqPrefix is 0, so the result reaches onActivityResult with requestCode 0.
                startActivityForResult(new Intent(cn, PrefixSelection.class), ReqPrefix);
            }
        });


        aisocode = getResources().getStringArray(R.array.iso_code);
        aliso = new ArrayList<String>(Arrays.asList(aisocode));


        // getNetworkCountryIso gives the network's ISO code in lowercase; the match below ignores
        // case, so the case used in the entries does not matter.
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getNetworkCountryIso();
        } catch (Exception e) {
            Log.e("Err", e.toString());
        }
        // Stops at the first entry that has a word equal to the ISO code; the found flag lets the
        // inner break also end the outer loop. If no entry matches, the prefix field stays empty.
        for (int i = 0; i < aliso.size(); i++) {
            int found = 0;
            String code = aliso.get(i);
            String[] al = code.split(" ");
            for (int j = 0; j < al.length; j++) {
                if (al[j].equalsIgnoreCase(countryCode)) {
                    found = 1;
                    code = MyUtils.getNumbers(code);
                    // Setting the text runs the prefix watcher, which switches the prefix icon to
                    // enabled.
                    edtautoprefix.setText(code);
                    break;
                }
            }
            if (found == 1) {
                break;
            } else {
                Log.e("Twst", "ce");
            }
        }



        acountrycode = getResources().getStringArray(R.array.countries_code);
        ArrayList<String> alcountrycode = new ArrayList<String>(Arrays.asList(acountrycode));
        // A click reads its item back from this adapter, so the position is resolved through the
        // adapter and not through the array.
        final CustomListAdapter adapter = new CustomListAdapter(cn, R.layout.adapter_suggestion,
                alcountrycode);
        edtautoprefix.setAdapter(adapter);
        // Threshold 0 lets suggestions open before any character is typed.
        edtautoprefix.setThreshold(0);
        edtautoprefix.setAdapter(adapter);
        edtautoprefix.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String cid = adapter.getItem(i);
                // Only the digits of the chosen suggestion are kept, e.g. '+91' leaves '91'; the
                // cursor then moves to the end.
                cid = cid.replaceAll("[^0-9]", "");
                edtautoprefix.setText(cid);
                edtautoprefix.setSelection(edtautoprefix.getText().length());
            }
        });


        btnpaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clipboardNumber is the value parsed in onResume; as a Long it loses a leading
                // plus sign and leading zeros, e.g. '+0987654321' pastes as 987654321.
                edtnumber.setText(clipboardNumber + "");
            }
        });

        btnopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				// With a loaded ad, the ad's close callback runs the checks and openWhatsApp;
				// without one, they run at once.
				showFullScreenAD();
            }
        });


        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String snumber = edtnumber.getText().toString();
                String smsg = edtmsg.getText().toString();
                String sprefix = edtautoprefix.getText().toString();
                // Only the digits of the prefix count, so a prefix of '+' alone is handled as
                // empty.
                sprefix = sprefix.replaceAll("[^0-9]", "");
                if (sprefix.length() > 0) {
                    // Needs at least 10 characters in the number field, the same limit the
                    // watchers use to enable the buttons; characters are counted, not digits.
                    if (snumber.length() > 9) {
                        // Prefix and number are joined with no separator, e.g. '91' and
                        // '9876543210' give '919876543210'.
                        snumber = sprefix + snumber;
                        shareLink(snumber, smsg);
                    } else {
                        MyUtils.Toast(cn, "Enter Valid Number");
                    }
                } else {
                    MyUtils.Toast(cn, "Enter Prefix");
                }

            }
        });



    }

    /**
     * The number and prefix watchers apply one rule: a non-empty prefix and a number of 10 or more
     * characters give enabled icons, show erase and hide paste; otherwise the icons are disabled,
     * erase is hidden, and paste is shown only when clipboardHasNumber is 1.
     */
    public void textwatcher() {
        edtnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 10) {
                    String sprefix = edtautoprefix.getText().toString();
                    if (sprefix.length() > 0) {
                        btnopen.setImageResource(R.drawable.send_enable);
                        btnshare.setImageResource(R.drawable.share_enable);
                        imgph.setImageResource(R.drawable.number_enable);
                        btnerase.setVisibility(View.VISIBLE);
                        btnpaste.setVisibility(View.GONE);
                    } else {
                        btnopen.setImageResource(R.drawable.send_disable);
                        btnshare.setImageResource(R.drawable.share_disable);

                        imgph.setImageResource(R.drawable.number_disable);
                        btnerase.setVisibility(View.GONE);
                        // With no clipboard number, paste keeps its current visibility: GONE after
                        // an enabled state, INVISIBLE as set by onResume.
                        if (clipboardHasNumber == 1) {
                            btnpaste.setVisibility(View.VISIBLE);
                        }
                    }
                } else {

                    btnopen.setImageResource(R.drawable.send_disable);

                    btnshare.setImageResource(R.drawable.share_disable);
                    imgph.setImageResource(R.drawable.number_disable);
                    btnerase.setVisibility(View.GONE);
                    if (clipboardHasNumber == 1) {
                        btnpaste.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        edtautoprefix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The prefix icon depends only on whether this field has text; the send, share and
                // number icons also need 10 or more characters in the number field.
                if (s.length() > 0) {
                    btnprefix.setImageResource(R.drawable.prefix_enable);
                    String snumber = edtnumber.getText().toString();
                    if (snumber.length() >= 10) {
                        btnopen.setImageResource(R.drawable.send_enable);
                        btnshare.setImageResource(R.drawable.share_enable);
                        imgph.setImageResource(R.drawable.number_enable);
                        btnerase.setVisibility(View.VISIBLE);
                        btnpaste.setVisibility(View.GONE);
                    } else {
                        btnopen.setImageResource(R.drawable.send_disable);

                        btnshare.setImageResource(R.drawable.share_disable);

                        imgph.setImageResource(R.drawable.number_disable);
                        btnerase.setVisibility(View.GONE);
                        if (clipboardHasNumber == 1) {
                            btnpaste.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    btnprefix.setImageResource(R.drawable.prefix_disable);
                    btnopen.setImageResource(R.drawable.send_disable);

                    btnshare.setImageResource(R.drawable.share_disable);

                    imgph.setImageResource(R.drawable.number_disable);
                    btnerase.setVisibility(View.GONE);
                    if (clipboardHasNumber == 1) {
                        btnpaste.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        edtmsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The message is optional, so this watcher changes only the message icon and never
                // the send buttons.
                if (s.length() > 0) {
                    imgms.setImageResource(R.drawable.message_enable);
                } else {
                    imgms.setImageResource(R.drawable.message_disable);
                }
            }
        });
    }

    /**
     * Set only when onResume parses the clipboard text; the paste button is visible only after
     * such a parse.
     */
    Long clipboardNumber;

    @Override
    protected void onResume() {
        super.onResume();

        // Hidden at each resume so a clipboard state from before the pause cannot leave it
        // showing; the checks below show it again. With an empty clipboard, clipboardHasNumber
        // keeps its earlier value.
        btnpaste.setVisibility(View.INVISIBLE);


        ClipboardManager clipboard = (ClipboardManager) getSystemService(
                Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipDescription description = clipboard.getPrimaryClipDescription();
            if (!(description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                clipboardHasNumber = 0;
                // The clipboard holds no plain text, so nothing can be pasted.
            } else {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(
                        0);
                String pasteData = item.getText().toString();
                // Needs at least 6 characters. clipboardHasNumber is set before parsing and reset
                // in the catch, so it ends as 1 only on a successful parse. Spaces, dashes or more
                // than 19 digits make parseLong throw.
                if (pasteData.length() > 5) {
                    clipboardHasNumber = 1;
                    try {


                        clipboardNumber = Long.parseLong(pasteData);
                        btnpaste.setVisibility(View.VISIBLE);
                        // A visible erase button means both fields are already complete, so paste
                        // is hidden as the watchers would hide it.
                        if (btnerase.getVisibility() == View.VISIBLE) {
                            btnpaste.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Log.e("Err", e.toString());
                        btnpaste.setVisibility(View.INVISIBLE);
                        clipboardHasNumber = 0;
                    }
                } else {
                    clipboardHasNumber = 0;
                }
            }
        }
    }


    /**
     * Builds a whatsapp send URI with the number and an optional URI-encoded message, e.g.
     * 919876543210 and 'hi there' give phone=919876543210&text=hi%20there. parseUri with flags 0
     * turns this into a VIEW intent; if no app can handle it, a toast is shown.
     */
    void openWhatsApp(String snumber, String msg) {
        StringBuffer url = new StringBuffer("whatsapp://send/?phone=" + snumber);
        if (msg.length() > 0) {
            url.append("&text=" + Uri.encode(msg));
        }
        Intent sendIntent;
        try {

            sendIntent = Intent.parseUri(String.valueOf(url), 0);
            startActivity(sendIntent);
        } catch (URISyntaxException e) {
            Log.e("ErrBadData", e.toString());
        } catch (ActivityNotFoundException e) {
            MyUtils.Toast(cn, "WhatsApp is Not Found");
            Log.e("Err", "WhatsApp is Not Found");
        }

    }

    void shareLink(String snumber, String message) {
        // The '&text=' key is added only when both number and message are non-empty; the encoded
        // message is appended in every case, and an empty one adds nothing.
        String shareBody = "http://api.whatsapp.com/send?phone=" + snumber + ((snumber.length() == 0 || message.length() == 0) ? "" : "&text=") + Uri.encode(message);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        // The link goes out as plain text through a chooser titled 'Send To', where the user picks
        // the target app.
        startActivity(Intent.createChooser(sharingIntent, "Send To"));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes through the ad path; the prefix is applied
        // when the ad closes, or at once if no ad is loaded.
        showFullScreenADForPrefix(requestCode,resultCode,data);
    }



    /**
     * Binds the view fields used by the activity; field imgph is bound to view id imgpn.
     */
    void init(){
        btnopen = findViewById(R.id.btnopen);
        btnshare = findViewById(R.id.btnshare);
        btnprefix = findViewById(R.id.btnprefix);
        imgph = findViewById(R.id.imgpn);
        imgms = findViewById(R.id.imgms);
        btnerase = findViewById(R.id.btnerase);
        edtnumber = findViewById(R.id.edtnumber);
        edtmsg = findViewById(R.id.edtmsg);
        btnpaste = findViewById(R.id.btnpaste);

        edtautoprefix = findViewById(R.id.edtautoprefix);
        laytop = findViewById(R.id.laytop);
        laymore = findViewById(R.id.laymore);

    }


    /**
     * Builds a popup with three items and dispatches on the item title, so the strings added here
     * must match the case labels exactly.
     */
    void moremenu(View v)
    {
        PopupMenu menu = new PopupMenu(cn, v);

         menu.getMenu().add("Share");
        menu.getMenu().add("Rate us");
        menu.getMenu().add("Privacy Policy");
        menu.show();
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                String selectedmenu = (String) menuItem.getTitle();

                switch (selectedmenu) {
                    case "Share":

                        // The link is built from getPackageName, so it follows the application id
                        // of the build.
                        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share via"));

                        break;

                    case "Rate us":
                        // Tries the store app's market URI first and falls back to the web page
                        // when no app handles it.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        break;

                    case "Privacy Policy":
                        Intent intent = new Intent(cn, PrivacyPage.class);
                        startActivity(intent);
                        break;

                }

                return true;
            }
        });
    }


    /**
     * Creates the interstitial and starts its first load; both show methods read mInterstitialAd,
     * so this must run in onCreate before any click can arrive.
     */
    private void initFullScreenAd() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_ad_id));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }


    /**
     * Both show methods share one interstitial, so each one sets its own listener before show to
     * send the close to the right action. The else branch runs the same checks without the ad.
     */
    private void showFullScreenAD(){


        if (mInterstitialAd.isLoaded()) {


            mInterstitialAd.setAdListener(new AdListener() {

                public void onAdLoaded() {
                }

                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdOpened() {
                }

                public void onAdLeftApplication() {

                }

                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.

                    mInterstitialAd.loadAd(new AdRequest.Builder().build());

                    // The fields are read when the ad closes, not when open was tapped.
                    String snumber = edtnumber.getText().toString();
                    String smsg = edtmsg.getText().toString();
                    String sprefix = edtautoprefix.getText().toString();
                    sprefix = sprefix.replaceAll("[^0-9]", "");
                    if (sprefix.length() > 0) {
                        if (snumber.length() > 9) {
                            snumber = sprefix + snumber;
                            openWhatsApp(snumber, smsg);
                        } else {
                            MyUtils.Toast(cn, "Enter Valid Number");
                        }
                    } else {
                        MyUtils.Toast(cn, "Enter valid Prefix");
                    }

                }
            });

            mInterstitialAd.show();


        }
        else
        {

            String snumber = edtnumber.getText().toString();
            String smsg = edtmsg.getText().toString();
            String sprefix = edtautoprefix.getText().toString();
            sprefix = sprefix.replaceAll("[^0-9]", "");
            if (sprefix.length() > 0) {
                if (snumber.length() > 9) {
                    snumber = sprefix + snumber;
                    openWhatsApp(snumber, smsg);
                } else {
                    MyUtils.Toast(cn, "Enter Valid Number");
                }
            } else {
                MyUtils.Toast(cn, "Enter valid Prefix");
            }
        }
    }

    /**
     * requestCode, resultCode and data are captured by the close listener, so the prefix from
     * PrefixSelection is written only after the ad closes.
     */
    private void showFullScreenADForPrefix(int requestCode, int resultCode, final Intent data){

        if (mInterstitialAd.isLoaded()) {


            mInterstitialAd.setAdListener(new AdListener() {

                public void onAdLoaded() {
                }

                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdOpened() {
                }

                public void onAdLeftApplication() {

                }

                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.

                    mInterstitialAd.loadAd(new AdRequest.Builder().build());

                    // PrefixSelection sets RESULT_OK along with the "prefix" extra.
                    if (requestCode == ReqPrefix && resultCode == RESULT_OK && data != null) {
                        String prefix = data.getStringExtra("prefix");
                        edtautoprefix.setText(MyUtils.getNumbers(prefix));
                    }

                }
            });

            mInterstitialAd.show();

        }
        else
        {

            // Without a loaded ad the result is applied at once; a back press returns
            // RESULT_CANCELED and leaves the prefix as it was.
            if (requestCode == ReqPrefix && resultCode == RESULT_OK && data != null) {
                String prefix = data.getStringExtra("prefix");
                edtautoprefix.setText(MyUtils.getNumbers(prefix));
            }
        }
    }
}
