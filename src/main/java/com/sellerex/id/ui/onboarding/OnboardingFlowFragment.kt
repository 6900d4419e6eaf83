package com.sellerex.id.ui.onboarding

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BackStackHelper
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.FlowFragment
import org.json.JSONObject

/**
 * Onboarding of a freshly loaded profile. It is pushed over the whole stack, and finishing the
 * last step puts back the stack it was given.
 */
internal class OnboardingFlowFragment : FlowFragment() {

    private val entry: BackStackEntry?
        get() = BackStackHelper.findEntry(this) as? BackStackEntry

    /**
     * The final step is only shown after the account was switched. Null without an entry.
     */
    val showFinalStep: Boolean?
        get() = entry?.switched

    override val stepFactories: Array<() -> FlowPageFragment> by lazy { OnboardingStepsProvider(this)() }

    override fun proceedToNextStep() {
        if (currentStep < stepFactories.size - 1) {
            super.proceedToNextStep()
        } else {
            val stack = entry?.stack ?: return
            ActivityResolver.findMainActivity(this)?.pushEntries(*stack.toTypedArray())
        }
    }

    class BackStackEntry(
        val profile: IdProfile,
        stack: List<BackStack.Entry>,
        val switched: Boolean,
        val transition: Boolean
    ) : FlowFragment.BackStackEntry() {
        /**
         * A copy: the list handed in is the window's live back stack, which pushing this entry
         * replaces.
         */
        val stack: List<BackStack.Entry> = stack.toList()
        override val bodyFragmentClass: Class<out BaseFragment> = OnboardingFlowFragment::class.java
        override val isTransitionAnimated: Boolean get() = transition

        /**
         * Reads what writeToParcel writes: the profile as JSON text, the stack, then both flags.
         */
        constructor(parcel: Parcel) : this(
            IdProfile(JSONObject(parcel.readString()!!)),
            parcel.readParcelableArray(BackStack.Entry::class.java.classLoader)!!.map { it as BackStack.Entry },
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(profile.toJson().toString())
            dest.writeParcelableArray(stack.toTypedArray(), flags)
            dest.writeByte(if (switched) 1.toByte() else 0.toByte())
            dest.writeByte(if (transition) 1.toByte() else 0.toByte())
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
