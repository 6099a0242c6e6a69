package com.elvavia.pdfreader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Gravity
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.viewmodel.AccessibilityViewModel
import com.elvavia.pdfreader.ui.extension.changeScreenBrightness
import com.elvavia.pdfreader.ui.extension.currentScreenBrightness
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.ui.settings.SettingsModePickerItem

/**
 * Accessibility sheet. PDF mode: brightness and day/night theme. Article mode: font size,
 * dyslexia font and text to speech. Every choice goes to the view model, which the reader observes.
 * A dialog held at the bottom of the screen (material's bottom sheet needs CoordinatorLayout
 * attributes, which this build does not read).
 */
class AccessibilityBottomSheetDialogFragment(private val viewModel: AccessibilityViewModel) : AppCompatDialogFragment() {

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pdfreader_bottom_sheet_dialog_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model = viewModel.model().value
        val article = model?.modeType == ModeType.ARTICLE
        view.findViewById<View>(R.id.pdf_accessibility).visibility = if (article) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.xml_accessibility).visibility = if (article) View.VISIBLE else View.GONE

        view.findViewById<SeekBar>(R.id.brightnessBar).apply {
            progress = requireContext().currentScreenBrightness()
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                    if (fromUser) activity?.window?.changeScreenBrightness(value / 100f)
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        val day = view.findViewById<SettingsModePickerItem>(R.id.pspdf__theme_default_button)
        val night = view.findViewById<SettingsModePickerItem>(R.id.pspdf__theme_night_button)
        fun markTheme(theme: ThemeMode?) {
            day.isSelected = theme != ThemeMode.NIGHT
            night.isSelected = theme == ThemeMode.NIGHT
        }
        markTheme(model?.appearance)
        day.setOnClickListener { markTheme(ThemeMode.DEFAULT); viewModel.updateAppearance(ThemeMode.DEFAULT) }
        night.setOnClickListener { markTheme(ThemeMode.NIGHT); viewModel.updateAppearance(ThemeMode.NIGHT) }

        view.findViewById<Stepper>(R.id.stepper).apply {
            size = model?.fontSize ?: size
            numericStepperListener { viewModel.updateFontSize(it) }
        }
        view.findViewById<SwitchCompat>(R.id.switch_dys).apply {
            isChecked = model?.fontDys == true
            setOnCheckedChangeListener { _, checked -> viewModel.updateFontsDys(checked) }
        }
        refreshBtnTTS(model?.ttsIsActive == true)
        view.findViewById<AppCompatButton>(R.id.tts).setOnClickListener {
            viewModel.onActiveTTS(viewModel.model().value?.ttsIsActive != true)
            refreshBtnTTS(viewModel.model().value?.ttsIsActive == true)
        }
    }

    /** The button offers to stop reading while text to speech is on, to start it otherwise. */
    fun refreshBtnTTS(isActive: Boolean) {
        view?.findViewById<AppCompatButton>(R.id.tts)?.setText(
            if (isActive) R.string.READER_TTS_STOP else R.string.READER_TTS_START
        )
    }

    override fun onDestroyView() {
        view?.findViewById<Stepper>(R.id.stepper)?.release()
        super.onDestroyView()
    }
}
