// Stand-in for the PSPDFKit SDK (not served): one choice of a settings picker, called members only.
package com.pspdfkit.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import androidx.appcompat.widget.AppCompatTextView;

/** A choice button: accent background with white text when selected, light grey with dark text otherwise. */
public class SettingsModePickerItem extends AppCompatTextView {
    public SettingsModePickerItem(Context context) {
        this(context, null);
    }

    public SettingsModePickerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? 0xFF1E88E5 : 0xFFE0E0E0);
        setTextColor(selected ? 0xFFFFFFFF : 0xFF212121);
    }
}
