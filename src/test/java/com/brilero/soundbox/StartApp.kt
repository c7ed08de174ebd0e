package com.brilero.soundbox

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * The README's start command, not a test (surefire's default names leave it out): MainActivity under
 * Robolectric as the Android host, which does the host's part only: each TextToSpeech engine
 * reports ready as a phone's does, and a service that the app starts or stops is created or
 * destroyed. With -Dgateway=URL -Dkey=KEY it types them into the settings, taps "Simpan" and turns
 * monitoring on, as a user would. After -Dseconds it prints the screen's texts and each sentence
 * spoken, and writes target/soundbox.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+xhdpi")
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        val app: Application = ApplicationProvider.getApplicationContext()
        // A set, because getLastTextToSpeechInstance returns the same engine on every poll, so
        // each engine gets onInit only once. Insertion order keeps the spoken list in the order
        // the engines were made.
        val engines = LinkedHashSet<TextToSpeech>()
        var service: ServiceController<MonitoringService>? = null
        fun host() {
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let {
                if (engines.add(it)) shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS)
            }
            // A stop is handled before a start, so a stop and a start seen in the same poll give a
            // freshly created service.
            shadowOf(app).nextStoppedService?.let { service?.destroy(); service = null }
            shadowOf(app).nextStartedService?.let { intent ->
                if (service == null) {
                    service = Robolectric.buildService(MonitoringService::class.java, intent).create()
                    // This runs again so an engine made in the service's onCreate reports ready
                    // before startCommand. The service is no longer null, so this call never
                    // creates a second one.
                    host()
                }
                service?.startCommand(0, 1)
            }
        }
        // This readies the engine that MainActivity made before any typing or tapping.
        host()
        System.getProperty("gateway")?.let {
            rule.onNodeWithText("Server URL Gateway").performTextReplacement(it)
            rule.onNodeWithText("API Key Toko Anda").performTextReplacement(System.getProperty("key", ""))
            rule.onNodeWithText("Simpan").performClick()
            // onNode fails unless exactly one toggleable node is on screen.
            rule.onNode(isToggleable()).performClick()
        }
        // For example, the default "10" gives 10000 ms of polling, one pass about every 100 ms.
        val end = System.currentTimeMillis() + 1000 * System.getProperty("seconds", "10").toLong()
        while (System.currentTimeMillis() < end) {
            host()
            rule.waitForIdle()
            Thread.sleep(100)
        }

        println("--- Screen ---")
        val shown = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text) or
            SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)
        // The unmerged tree lists a button's label as its own node, which the merged tree would
        // fold into the button.
        rule.onAllNodes(shown, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText))
            println(texts.joinToString(" | "))
        }
        println("--- Spoken ---")
        engines.flatMap { shadowOf(it).spokenTextList }.forEach(::println)
        val view = rule.activity.window.decorView
        // createBitmap throws if the decor view has not been laid out and its width or height is
        // still 0.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream throws if target/ does
        // not exist.
        File("target/soundbox.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/soundbox.png")
    }
}
