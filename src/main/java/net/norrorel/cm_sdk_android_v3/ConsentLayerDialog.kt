/*
 * Presents a consent view as a modal Dialog that covers the whole window and places one container,
 * supplied by webViewContainer, inside a ConstraintLayout root. show() dismisses any earlier
 * dialog, builds the root and the dialog, and styles the window: backdrop, navigation bar and
 * whether the decor fits the system windows. It then sizes and anchors the container by
 * config.position: half-screen bottom, half-screen top, custom gravity and size, or full screen.
 * When respectsSafeArea is set, it pads for system insets. The shown dialog is kept in the dialog
 * field, and the instance observes the Activity lifecycle so that onDestroy calls dismiss() and
 * clears it.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Manages the modal dialog presentation of the consent layer.
 *
 * Responsible for creating and displaying a full-screen translucent Dialog
 * with a container placed according to the configured position.
 *
 * ## Lifecycle
 * The dialog registers itself as a lifecycle observer and automatically
 * dismisses when the hosting Activity is destroyed.
 */
class ConsentLayerDialog(
    private val activity: Activity,
    private val config: ConsentLayerUIConfig,
    private val webViewContainer: WebViewContainer,
    private val webViewManager: WebViewManager,
    private val dialogFactory: DialogFactory = DefaultDialogFactory(),
) : DefaultLifecycleObserver {

    /**
     * Holds the dialog from the last successful show(). It is assigned only after Dialog.show()
     * returns and is reset to null by dismiss() or by a failed show().
     */
    private var dialog: Dialog? = null

    companion object {
        /**
         * View.elevation takes pixels, so this is 8 px, not 8 dp.
         */
        private const val CONTAINER_ELEVATION = 8f
        /**
         * isCustomPosition compares Position.value against this constant, so any Position that
         * carries this value takes the custom sizing and gravity branch in show() and
         * setupContainer.
         */
        private const val CUSTOM_POSITION_VALUE = 3

        /**
         * Checks if the given position is the custom position.
         */
        private fun isCustomPosition(position: ConsentLayerUIConfig.Position): Boolean =
            position.value == CUSTOM_POSITION_VALUE
    }

    /**
     * Shows the consent layer dialog.
     *
     * Creates a full-screen translucent Dialog with a container placed
     * according to the configured position. The container holds the WebView
     * for consent layer display.
     *
     * Safe to call multiple times - will dismiss any existing dialog first.
     * Registers the dialog as a lifecycle observer for automatic cleanup.
     */
    fun show() {
        // Returns before dismiss(), so a dialog that is already showing stays untouched when the
        // Activity is finishing or destroyed.
        if (activity.isDestroyed || activity.isFinishing) {
            Log.w("ConsentLayerDialog", "Cannot show dialog: Activity is not valid")
            return
        }

        // Clears any previous dialog and lifecycle observer so that only one dialog exists; the
        // observer is added again after a successful show.
        dismiss()

        try {
            // The factory lets callers supply the Dialog instance; all window setup below applies
            // to whatever it returns.
            val newDialog = dialogFactory.createDialog(activity)

            val rootLayout = createRootLayout()
            newDialog.setContentView(rootLayout)
            newDialog.setCancelable(config.isCancelable)

            // If the dialog has no window, this whole block is skipped, including setupContainer,
            // so the container is never added to the root.
            newDialog.window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // The transparent drawable is a baseline; applyBackgroundStyle replaces it for
                // every style except Blur on devices where blur is unavailable and the fallback
                // dims instead.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // Apply background style (dimmed, solid, none or blur)
                applyBackgroundStyle(this)

                // A configured navigation bar colour takes precedence over respectsSafeArea when
                // deciding whether the decor fits the system windows; on API 30+ content then
                // always draws edge to edge.
                val navBarColor = config.navigationBarColor
                if (navBarColor != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowCompat.setDecorFitsSystemWindows(this, false)
                    }
                    this.navigationBarColor = navBarColor

                    // If navigation is transparent (0), enable Immersive Sticky mode (hide navigation)
                    // so content draws into the navigation area seamlessly.
                    if (navBarColor == Color.TRANSPARENT) {
                         // The insets controller hides only the navigation bars; swiping reveals
                         // them temporarily.
                         val controller = WindowCompat.getInsetsController(this, this.decorView)
                         controller.hide(WindowInsetsCompat.Type.navigationBars())
                         controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } else {
                     // Default behavior: let content draw behind system bars unless respectsSafeArea is true
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                          // With respectsSafeArea false, content extends under the status and
                          // navigation bars on API 30+; below API 30 the decor setting is left
                          // unchanged.
                          WindowCompat.setDecorFitsSystemWindows(this, config.respectsSafeArea)
                     }
                }

                // Position decides both window gravity and container layout. For example,
                // HALF_SCREEN_TOP gives Gravity.TOP with a container half the display height
                // anchored to the top, and any non-custom position other than the two half-screen
                // ones gives a full-screen container.
                val isHalfScreenBottom = config.position == ConsentLayerUIConfig.Position.HALF_SCREEN_BOTTOM
                val isHalfScreenTop = config.position == ConsentLayerUIConfig.Position.HALF_SCREEN_TOP
                val isCustom = isCustomPosition(config.position)
                
                if (isHalfScreenBottom) {
                    setGravity(Gravity.BOTTOM)
                    setupContainer(rootLayout, isHalfScreenTop = false, isFullScreen = false)
                } else if (isHalfScreenTop) {
                    setGravity(Gravity.TOP)
                    setupContainer(rootLayout, isHalfScreenTop = true, isFullScreen = false)
                } else if (isCustom) {
                    setGravity(config.position.gravity)
                    setupContainer(rootLayout, isHalfScreenTop = false, isFullScreen = false, isCustom = true)
                } else {
                    setGravity(Gravity.CENTER)
                    setupContainer(rootLayout, isHalfScreenTop = false, isFullScreen = true)
                }
            }

            // The listener only logs and leaves the dialog field set; isShowing() still reports
            // false afterwards because it asks the dialog itself.
            newDialog.setOnDismissListener {
                Log.d("CMPConsentLayerDialog", "Dialog dismissed")
            }

            // show() may throw; in that case the field is never assigned and the catch blocks
            // reset it.
            newDialog.show()
            dialog = newDialog

            (activity as? LifecycleOwner)?.lifecycle?.addObserver(this)

        } catch (e: WindowManager.BadTokenException) {
            // Thrown when the Activity window token is no longer valid when the dialog is
            // attached.
            Log.e("ConsentLayerDialog", "Failed to show dialog: Invalid window token", e)
            dialog = null
        } catch (e: Exception) {
            Log.e("ConsentLayerDialog", "Failed to show dialog", e)
            dialog = null
        }
    }

    /**
     * Root fills the dialog window; the container is constrained to this parent by PARENT_ID.
     */
    private fun createRootLayout(): ConstraintLayout {
        return ConstraintLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
        }
    }

    /**
     * Corner arrays list x/y radius pairs for top-left, top-right, bottom-right and bottom-left. A
     * top-anchored card rounds only its bottom corners, and a bottom-anchored card rounds only its
     * top ones. For example, cornerRadius 16 with Gravity.TOP gives [0,0,0,0,16,16,16,16]. Custom
     * gravity must equal TOP or BOTTOM exactly; combined flags such as TOP|CENTER_HORIZONTAL fall
     * to the uniform radius.
     */
    private fun createContainerBackground(isHalfScreenTop: Boolean = false, isFullScreen: Boolean = false, isCustom: Boolean = false): GradientDrawable {
         return GradientDrawable().apply {
            if (isCustom) {
                // Based on gravity value
                when (config.position.gravity) {
                    Gravity.TOP -> {
                        cornerRadii = floatArrayOf(
                            0f, 0f, 0f, 0f,
                            config.cornerRadius, config.cornerRadius,
                            config.cornerRadius, config.cornerRadius
                        )
                    }
                    Gravity.BOTTOM -> {
                        cornerRadii = floatArrayOf(
                            config.cornerRadius, config.cornerRadius,
                            config.cornerRadius, config.cornerRadius,
                            0f, 0f, 0f, 0f
                        )
                    }
                    else -> setCornerRadius(config.cornerRadius)
                }
            } else if (isFullScreen) {
                setCornerRadius(config.cornerRadius)
            } else {
                cornerRadii = if (isHalfScreenTop) {
                    floatArrayOf(
                        0f, 0f, 0f, 0f,
                        config.cornerRadius, config.cornerRadius,
                        config.cornerRadius, config.cornerRadius
                    )
                } else {
                    floatArrayOf(
                        config.cornerRadius, config.cornerRadius,
                        config.cornerRadius, config.cornerRadius,
                        0f, 0f, 0f, 0f
                    )
                }
            }
            // The fill is transparent, so the shape itself draws nothing visible.
            setColor(Color.TRANSPARENT)
        }
    }

    /**
     * Each side takes the larger of the system bar and display cutout insets. For example, a 63 px
     * status bar under an 80 px cutout pads the top by 80. setPadding replaces any padding the
     * view already had.
     */
    private fun applySafeAreaInsets(view: ViewGroup, insets: WindowInsetsCompat, navBarHidden: Boolean = false) {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

        val topInset = maxOf(systemBars.top, cutout.top)
        val leftInset = maxOf(systemBars.left, cutout.left)
        val rightInset = maxOf(systemBars.right, cutout.right)
        
        // When flagged hidden, the bottom uses the system gesture inset instead of the navigation
        // bar inset; callers pass true whenever any navigation bar colour is configured.
        val bottomInset = if (navBarHidden) {
             val systemGestures = insets.getInsets(WindowInsetsCompat.Type.systemGestures())
             maxOf(systemGestures.bottom, cutout.bottom)
        } else {
             maxOf(systemBars.bottom, cutout.bottom)
        }
        
        view.setPadding(
            leftInset,
            topInset,
            rightInset,
            bottomInset
        )
    }

    /**
     * The defaults give a bottom-anchored half-screen layout. Layout params, insets handling,
     * background, elevation and clipping are all set before the container is added to the root at
     * the end.
     */
    private fun setupContainer(rootLayout: ConstraintLayout, isHalfScreenTop: Boolean = false, isFullScreen: Boolean = false, isCustom: Boolean = false) {
        val container = webViewContainer.createContainer(activity)
        
        // Custom width and height are used as pixel sizes when positive; zero or negative falls
        // back to MATCH_PARENT. For example, width 0 with height 600 gives a full-width card 600
        // px tall.
        if (isCustom) {
            // Use configured dimensions, falling back to match parent
            val width = if (config.position.width > 0) config.position.width 
                       else ConstraintLayout.LayoutParams.MATCH_PARENT
            
            val height = if (config.position.height > 0) config.position.height 
                        else ConstraintLayout.LayoutParams.MATCH_PARENT
            
            val params = ConstraintLayout.LayoutParams(width, height)
            
            // Anchor vertically depending on gravity
            when (config.position.gravity) {
                Gravity.TOP -> {
                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    // Offset the card 4% of the screen height from the top when a navigation bar color is set
                    if (config.navigationBarColor != null) {
                        // On a 2400 px tall display this gives 96 px; toInt truncates any
                        // fraction.
                        val topMargin = (activity.resources.displayMetrics.heightPixels * 0.04f).toInt()
                        params.topMargin = topMargin
                    } 
                }
                Gravity.BOTTOM -> {
                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    // Lift the card 4% of the screen height off the bottom when a navigation bar color is set
                    if (config.navigationBarColor != null) {
                        val bottomMargin = (activity.resources.displayMetrics.heightPixels * 0.04f).toInt()
                        params.bottomMargin = bottomMargin
                    }
                }
                else -> {
                    // Constraining both top and bottom to the parent centres a card vertically
                    // when it is shorter than the root.
                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            
            // Horizontal
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            // Start and end constraints together centre a card horizontally when its width is
            // narrower than the parent.
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            
            container.layoutParams = params
            
            // Apply padding if respectsSafeArea is true
            if (config.respectsSafeArea) {
                val isHidden = config.navigationBarColor != null
                ViewCompat.setOnApplyWindowInsetsListener(container) { view, windowInsets ->
                    applySafeAreaInsets(view as ViewGroup, windowInsets, isHidden)
                    // Returning the insets unchanged lets them keep propagating to the container's
                    // children.
                    windowInsets
                }
                // Asks for an inset pass from the root so that the listener runs even if insets
                // were dispatched before it was registered.
                ViewCompat.requestApplyInsets(rootLayout)
            }
        } else {
            val layoutParams = if (isFullScreen) {
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
            } else {
                // Half-screen height is half the display height in pixels; for example, 2400
                // becomes 1200, with integer division dropping any odd pixel.
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.resources.displayMetrics.heightPixels / 2
                ).apply {
                    if (isHalfScreenTop) {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    } else {
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            container.layoutParams = layoutParams
            
            if (config.respectsSafeArea) {
                val isHidden = config.navigationBarColor != null
                // Full screen pads the container; half-screen layouts pad the root layout
                val insetsTarget: View = if (isFullScreen) container else rootLayout
                 // Padding the root shifts the half-height container inward from the bars without
                 // changing its height.
                 ViewCompat.setOnApplyWindowInsetsListener(insetsTarget) { view, windowInsets ->
                    applySafeAreaInsets(view as ViewGroup, windowInsets, isHidden)
                    windowInsets
                }
                ViewCompat.requestApplyInsets(rootLayout)
            }
        }

        // Both the background and the outline below are built from the same flags used for the
        // layout, so their corners follow the chosen anchoring.
        container.background = createContainerBackground(isHalfScreenTop, isFullScreen, isCustom)
        container.elevation = CONTAINER_ELEVATION

        // Apply clipping only if a corner radius is set
        if (config.cornerRadius > 0f) {
            // The outline provider rounds all four corners with one radius, so clipping rounds
            // corners that the background leaves square. With a radius of 0 or less, no clipping
            // is set up.
            container.clipToOutline = true
            container.clipChildren = true
            
            container.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Create a rounded rect for the outline
                     outline.setRoundRect(0, 0, view.width, view.height, config.cornerRadius)
                }
            }
        }

        // The container is added only after its params are set, so it is laid out with these
        // constraints on the first pass.
        rootLayout.addView(container)
    }

    /**
     * Every branch sets the window background drawable. Dimmed and the Blur fallback convert a 0–1
     * alpha into an ARGB colour through setDimmedWindowBackground.
     */
    private fun applyBackgroundStyle(window: Window) {
        when (val style = config.backgroundStyle) {
            is ConsentLayerUIConfig.BackgroundStyle.Dimmed -> {
                setDimmedWindowBackground(window, style.color, style.alpha)
            }
            is ConsentLayerUIConfig.BackgroundStyle.Solid -> {
                window.setBackgroundDrawable(ColorDrawable(style.color))
            }
            is ConsentLayerUIConfig.BackgroundStyle.None -> {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            is ConsentLayerUIConfig.BackgroundStyle.Blur -> {
                // Android 12 (API 31)+ Support
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Blur needs API 31 and cross-window blur being enabled on the device;
                    // otherwise the code falls through to the dimmed fallback colour and alpha.
                    val windowManager = window.context.getSystemService(WindowManager::class.java)
                    if (windowManager.isCrossWindowBlurEnabled) {
                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        window.setBackgroundBlurRadius(80)
                        // The early return skips the dimmed fallback once blur is applied; the
                        // blur radius of 80 is in pixels.
                        return
                    }
                }
                
                // Fallback Logic
                setDimmedWindowBackground(window, style.fallbackColor, style.fallbackAlpha)
            }
        }
    }

    private fun setDimmedWindowBackground(window: Window, color: Int, alpha: Float) {
         // alpha is read as a 0–1 fraction and truncated. For example, 0.5 × 255 = 127.5 becomes
         // 127, and any alpha already in color is dropped in favour of this value.
         val alphaInt = (alpha * 255).toInt()
         val r = Color.red(color)
         val g = Color.green(color)
         val b = Color.blue(color)
         val colorWithAlpha = Color.argb(alphaInt, r, g, b)
         window.setBackgroundDrawable(ColorDrawable(colorWithAlpha))
    }

    /**
     * Dismisses the dialog and removes lifecycle observer.
     *
     * Safe to call multiple times or when dialog is not showing.
     * Will automatically be called when the Activity is destroyed.
     */
    fun dismiss() {
        dialog?.dismiss()
        // The field is cleared even if nothing was showing, and the observer removal undoes the
        // addObserver in show(). Calling this again is harmless.
        dialog = null
        (activity as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    /**
     * Checks if the dialog is currently showing.
     *
     * @return True if the dialog is visible, false otherwise.
     */
    fun isShowing(): Boolean = dialog?.isShowing == true

    /**
     * LifecycleObserver callback - automatically dismisses dialog when Activity is destroyed.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        // Runs when the Activity is destroyed, closing the dialog and unregistering this observer.
        dismiss()
    }
}
