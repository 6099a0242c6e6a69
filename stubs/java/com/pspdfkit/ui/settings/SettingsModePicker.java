// Stand-in for the PSPDFKit SDK (not served): settings picker (page layout, transition, scroll direction), called members only.
package com.pspdfkit.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.settings.SettingsMenuItemType;
import com.pspdfkit.configuration.theming.ThemeMode;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of choice buttons per shown SettingsMenuItemType. Setting a mode only marks its button;
 * a tap on a button marks it and tells the listener.
 */
public class SettingsModePicker extends LinearLayout {

    /** Told of the choice the user taps. */
    public interface OnModeChangedListener {
        void OnPageLayoutChange(@NonNull PageLayoutMode layout);

        void OnScreenTimeoutChange(long timeout);

        void OnScrollDirectionChange(@NonNull PageScrollDirection direction);

        void OnScrollModeChange(@NonNull PageScrollMode mode);

        void OnThemeChange(@NonNull ThemeMode theme);
    }

    private final Map<SettingsMenuItemType, LinearLayout> rows = new LinkedHashMap<>();
    private final Map<Enum<?>, SettingsModePickerItem> items = new LinkedHashMap<>();
    private OnModeChangedListener listener;

    public SettingsModePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addRow(SettingsMenuItemType.PAGE_LAYOUT, "Page layout", PageLayoutMode.values());
        addRow(SettingsMenuItemType.PAGE_TRANSITION, "Page transition", PageScrollMode.values());
        addRow(SettingsMenuItemType.SCROLL_DIRECTION, "Scroll direction", PageScrollDirection.values());
    }

    private void addRow(SettingsMenuItemType type, String title, Enum<?>[] modes) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(VERTICAL);
        TextView header = new TextView(getContext());
        header.setText(title);
        header.setTextColor(0xFF212121);
        row.addView(header);
        LinearLayout buttons = new LinearLayout(getContext());
        for (Enum<?> mode : modes) {
            SettingsModePickerItem item = new SettingsModePickerItem(getContext());
            item.setText(mode.name());
            item.setOnClickListener(v -> choose(mode));
            buttons.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            items.put(mode, item);
        }
        row.addView(buttons);
        rows.put(type, row);
        addView(row);
    }

    private void mark(Enum<?> mode) {
        for (Map.Entry<Enum<?>, SettingsModePickerItem> entry : items.entrySet()) {
            if (entry.getKey().getClass() == mode.getClass()) entry.getValue().setSelected(entry.getKey() == mode);
        }
    }

    private void choose(Enum<?> mode) {
        mark(mode);
        if (listener == null) return;
        if (mode instanceof PageLayoutMode) listener.OnPageLayoutChange((PageLayoutMode) mode);
        else if (mode instanceof PageScrollMode) listener.OnScrollModeChange((PageScrollMode) mode);
        else if (mode instanceof PageScrollDirection) listener.OnScrollDirectionChange((PageScrollDirection) mode);
    }

    public void setItemsVisibility(@NonNull EnumSet<SettingsMenuItemType> visibleItems) {
        for (Map.Entry<SettingsMenuItemType, LinearLayout> row : rows.entrySet()) {
            row.getValue().setVisibility(visibleItems.contains(row.getKey()) ? VISIBLE : GONE);
        }
    }

    public void setPageLayoutMode(@NonNull PageLayoutMode mode) {
        mark(mode);
    }

    public void setScrollMode(@NonNull PageScrollDirection direction) {
        mark(direction);
    }

    public void setTransitionMode(@NonNull PageScrollMode mode) {
        mark(mode);
    }

    public void setOnModeChangedListener(@Nullable OnModeChangedListener listener) {
        this.listener = listener;
    }
}
