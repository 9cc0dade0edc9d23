/*
 * Abstract Fragment with no members, a common parent type for screens.
 */
package com.fennelin.common.base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
