/*
 * Gives a button an outlined background in the app's primary colour and changes its text colour,
 * and optionally tints its background, when its enabled state changes. The constructor builds the
 * outlined background first. It then reads two optional XML attributes into fields, and setEnabled
 * picks between those fields and the default colours. Until setEnabled is first called, the button
 * shows the default look: primary-coloured text and an untinted background.
 */
package com.prinorel.core.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.norlazo.models.ColorsModel;
import com.norlazo.utils.AppColorHelper;
import com.prinorel.core.R;
import com.prinorel.core.utils.UiUtilsKt;

public class ShoutOutButton extends AppCompatButton
{
    /**
     * The tint used while enabled; -1 means the background is never tinted in either state.
     */
    private int mEnabledColour;
    private int mEnabledTxtColour;
    private int mUnEnabledTxtColour;

    public ShoutOutButton(Context context)
    {
        this(context, null);
    }

    public ShoutOutButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ShoutOutButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // The background resource must inflate to a GradientDrawable, otherwise this cast throws
        // ClassCastException before any colour is set.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shoutout_button_bg);
        drawable.setStroke(UiUtilsKt.getValueInDp(2.0F), AppColorHelper.getColor(ColorsModel.Type.Primary));
        setBackgroundDrawable(drawable);
        mUnEnabledTxtColour = AppColorHelper.getColor(ColorsModel.Type.Primary);
        setTextColor(mUnEnabledTxtColour);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ShoutOutButton, defStyleAttr, 0);
        // The enabled background tint is read only when set; unset, or a value of -1
        // (opaque white), means no tint.
        mEnabledColour = -1;
        if (arr.hasValue(R.styleable.ShoutOutButton_shoutOutEnabledColour))
            mEnabledColour = arr.getColor(R.styleable.ShoutOutButton_shoutOutEnabledColour, -1);
        // The enabled text colour falls back to the disabled text colour.
        mEnabledTxtColour = mUnEnabledTxtColour;
        if (arr.hasValue(R.styleable.ShoutOutButton_shoutOutEnabledTextColour))
            mEnabledTxtColour = arr.getColor(R.styleable.ShoutOutButton_shoutOutEnabledTextColour, mUnEnabledTxtColour);
        arr.recycle();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // MULTIPLY scales each background channel by the tint's channel, so a white fill (255)
        // ends up exactly the tint colour while the primary stroke is darkened by it.
        if (-1 != mEnabledColour)
        {
            if (enabled)
                getBackground().setColorFilter(mEnabledColour, PorterDuff.Mode.MULTIPLY);
            else
                getBackground().clearColorFilter();
        }
        // The text colour changes on every call, even when no background tint was configured.
        this.setTextColor(enabled ? mEnabledTxtColour : mUnEnabledTxtColour);
    }
}
