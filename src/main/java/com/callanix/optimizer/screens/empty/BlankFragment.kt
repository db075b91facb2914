package com.callanix.optimizer.screens.empty

import androidx.fragment.app.Fragment

/**
 * Shown for a tab with no screen of its own.
 */
class BlankFragment : Fragment()
