/*
 * Builds branded alert dialogs in code rather than from layout files: each constructor assembles a
 * vertical LinearLayout of TextViews (in one case with an icon row, in another with an inline
 * icon) and installs it with setView, while any buttons come from the standard AlertDialog setters
 * the caller uses. Sizes go through dpToPx, which reads the stored context, so the context field
 * must be set before any view is built. show() runs the normal display and then recolors whichever
 * buttons exist.
 */
package com.proyecto.avansis.miwifimovistar.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.R;

public class MovistarDialog extends AlertDialog {

    /**
     * Kept for dpToPx and for the color lookups in show(); it is assigned first in every
     * constructor because the layout code below already calls dpToPx.
     */
    private Context context;

    /**
     * Dialog with a header row: the title on the left and the mIcon drawable resource on the
     * right, both vertically centered in a RelativeLayout, followed by the message; cancel
     * behaviour comes from the two flags.
     */
    public MovistarDialog(Context context, CharSequence mTitle, int mIcon, CharSequence mMessage, boolean setCancelable, boolean setCanceledOnTouchOutside) {

        super(context);
        this.context = context;
        setCancelable(setCancelable);
        setCanceledOnTouchOutside(setCanceledOnTouchOutside);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleAndIconLayout = new RelativeLayout(context);
        mainLayout.addView(titleAndIconLayout);

        TextView titleTextView = new TextView(context);

        titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MovistarHeadline-Regular.otf"));
        titleTextView.setText(mTitle);
        titleTextView.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        RelativeLayout.LayoutParams titleParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);

        titleTextView.setLayoutParams(titleParams);

        titleTextView.setTextColor(context.getResources().getColor(R.color.dark_blue_movistar));

        // This call replaces the headline typeface set above, so the title is drawn in
        // MovistarText-Regular; the other constructors repeat the same pair of calls.
        titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MovistarText-Regular.otf"));
        titleAndIconLayout.addView(titleTextView);

        ImageView iconImageView = new ImageView(context);
        iconImageView.setImageResource(mIcon);

        // Right padding only, so the icon sits 15dp in from the dialog edge, matching the title's
        // 15dp left inset.
        iconImageView.setPadding(0, 0, dpToPx(15), 0);

        RelativeLayout.LayoutParams iconParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);

        iconImageView.setLayoutParams(iconParams);
        titleAndIconLayout.addView(iconImageView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(mMessage);
        messageTextView.setPadding(dpToPx(15), 0, dpToPx(15), dpToPx(15));
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        messageTextView.setTextColor(Color.parseColor("#939393"));
        mainLayout.addView(messageTextView);

        setView(mainLayout);

    }

    /**
     * Dialog that is always cancelable, also by touching outside, and that draws a refresh icon in
     * place of the first "##" in the message. mMessage must not be null, since toString() is
     * called on it.
     */
    public MovistarDialog(Context context, CharSequence mTitle, CharSequence mMessage) {

        super(context);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleTextView = new TextView(context);

        titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MovistarHeadline-Regular.otf"));
        titleTextView.setText(mTitle);
        titleTextView.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(10));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);


        titleTextView.setTextColor(context.getResources().getColor(R.color.dark_blue_movistar));

        titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MovistarText-Regular.otf"));

        mainLayout.addView(titleTextView);


        TextView messageTextView = new TextView(context);
        messageTextView.setText(mMessage);
        messageTextView.setPadding(dpToPx(15), 0, dpToPx(15), dpToPx(15));
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageTextView.setTextColor(Color.parseColor("#939393"));
        mainLayout.addView(messageTextView);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.refresh_linea_fondo_azul);

        // The bitmap is halved in both dimensions before wrapping; for example a 100x80 resource
        // becomes 50x40, and the int cast truncates odd sizes, so a 101-pixel side gives 50.
        float multiplier = (float) 0.5;
        int newWidth = (int) (icon.getWidth() * multiplier);
        int newHeight = (int) (icon.getHeight() * multiplier);

        Bitmap resized = Bitmap.createScaledBitmap(icon, newWidth, newHeight, true);

        ImageSpan img = new ImageSpan(context, resized);

        // The drawable's bounds, not the bitmap size, fix how large the span is drawn: 50x50
        // pixels here, cut to 15x15 below on small screens.
        img.getDrawable().setBounds(0, 0, 50, 50);


        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int height = metrics.heightPixels;

        int width = metrics.widthPixels;

        // Both pixel limits must hold for the small-screen case, so a display 480 high and 320
        // wide qualifies but one 800 high and 320 wide does not.
        if (height <= 480 && width <= 320) {

            img.getDrawable().setBounds(0, 0, 15, 15);

        }

        // The "##" marker in the message, when there is one, is replaced by the refresh icon
        SpannableString ss = new SpannableString(mMessage);

        // indexOf finds only the first marker; any later "##" pair stays as plain text.
        int marker = mMessage.toString().indexOf("##");
        // The span covers exactly the two marker characters, so the icon takes their place in the
        // text.
        if (marker >= 0)
            ss.setSpan(img, marker, marker + 2, 0);

        messageTextView.setText(ss);

        // These paddings are raw pixels, not dpToPx values, and they override the 15dp padding set
        // when the message view was created; 40 pixels is about 13dp on a density-3 screen.
        if (height <= 480 && width <= 320) {
            messageTextView.setPadding(15, 15, 15, 15);
        } else {
            messageTextView.setPadding(40, 40, 40, 40);
        }
        setView(mainLayout);

    }

    /**
     * Same title-and-message layout as the previous constructor, without the icon span, and with
     * the cancel behaviour taken from the caller.
     */
    public MovistarDialog(Context context, CharSequence mTitle, CharSequence mMessage, boolean setCancelable, boolean setCanceledOnTouchOutside) {

        super(context);
        this.context = context;
        setCancelable(setCancelable);
        setCanceledOnTouchOutside(setCanceledOnTouchOutside);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleTextView = new TextView(context);

        titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MovistarHeadline-Regular.otf"));
        titleTextView.setText(mTitle);
        titleTextView.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(10));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        titleTextView.setTextColor(context.getResources().getColor(R.color.dark_blue_movistar));

        titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MovistarText-Regular.otf"));

        mainLayout.addView(titleTextView);


        TextView messageTextView = new TextView(context);
        messageTextView.setText(mMessage);
        messageTextView.setPadding(dpToPx(15), 0, dpToPx(15), dpToPx(15));
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageTextView.setTextColor(Color.parseColor("#939393"));
        mainLayout.addView(messageTextView);
        setView(mainLayout);

    }

    /**
     * List dialog: mMessages must hold at least one element, as index 0 is read unconditionally; a
     * one-element array gives a header with no items.
     */
    public MovistarDialog(Context context, CharSequence[] mMessages, boolean setCancelable, boolean setCanceledOnTouchOutside) {

        super(context);
        this.context = context;
        setCancelable(setCancelable);
        setCanceledOnTouchOutside(setCanceledOnTouchOutside);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // The first message is shown as the header, the rest as items
        TextView titleTextView = new TextView(context);

        titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MovistarHeadline-Regular.otf"));
        titleTextView.setText(mMessages[0]);
        titleTextView.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        // The header is styled like body text (16sp, grey) instead of the 20sp blue title used by
        // the other constructors.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        titleTextView.setTextColor(Color.parseColor("#939393"));

        mainLayout.addView(titleTextView);

        TextView itemTextView;

        for (int i = 1; i < mMessages.length; i++) {
            itemTextView = new TextView(context);
            itemTextView.setText(mMessages[i]);
            // Items get no top or bottom padding, so consecutive lines sit directly under each
            // other.
            itemTextView.setPadding(dpToPx(15), 0, dpToPx(15), 0);
            itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            itemTextView.setTextColor(Color.parseColor("#939393"));
            mainLayout.addView(itemTextView);
        }

        setView(mainLayout);

    }

    /**
     * Converts density-independent pixels to pixels, adding 0.5 before the int cast to round to
     * nearest: at density 1.5, 15dp gives 22.5 + 0.5 = 23 pixels, and at density 2 it gives 30.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }

    /**
     * Buttons exist only once super.show() has built the dialog, so the recoloring has to follow
     * it; a button the caller never configured comes back null and is skipped.
     */
    @Override
    public void show() {
        super.show();
        Button positive = this.getButton(BUTTON_POSITIVE);
        if(positive!=null) positive.setTextColor(context.getResources().getColor(R.color.dark_blue_movistar));
        Button negative = this.getButton(BUTTON_NEGATIVE);
        if(negative!=null) negative.setTextColor(context.getResources().getColor(R.color.dark_blue_movistar));
        Button neutral = this.getButton(BUTTON_NEUTRAL);
        if(neutral!=null) neutral.setTextColor(context.getResources().getColor(R.color.dark_blue_movistar));
    }
}
