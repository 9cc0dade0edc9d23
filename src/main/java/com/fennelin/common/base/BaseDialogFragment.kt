/*
 * Abstract DialogFragment with no members, a common parent type for dialogs.
 */
package com.fennelin.common.base

import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment()
