/*
 * Static helpers, callable from Java through @JvmStatic, that each wrap one cast, constructor
 * call, getter or field write on platform types, so callers touch those types only through these
 * methods.
 */
package androidx.activity

import android.content.res.Configuration
import android.view.WindowInsetsAnimationControlListener
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

/** Helpers that isolate calls and casts to newer platform APIs. */
class ComponentDialogApiModelOutline0 {
    companion object {
        @JvmStatic
        fun asWindowInsetsAnimationControlListener(o: Any?): WindowInsetsAnimationControlListener? {
            // A null argument returns null, and a non-null object of any other type throws
            // ClassCastException.
            return o as WindowInsetsAnimationControlListener?
        }

        @JvmStatic
        fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
            return InspectionCompanion.UninitializedPropertyMapException()
        }

        @JvmStatic
        fun asOnBackInvokedCallback(o: Any?): OnBackInvokedCallback? {
            // Same cast rule: null passes through, and a mismatched type throws.
            return o as OnBackInvokedCallback?
        }

        @JvmStatic
        fun getOnBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher {
            return dialog.getOnBackInvokedDispatcher()
        }

        @JvmStatic
        fun setColorMode(configuration: Configuration, colorMode: Int) {
            // Mutates the caller's Configuration in place, with no copy and no check on the value.
            configuration.colorMode = colorMode
        }
    }
}
