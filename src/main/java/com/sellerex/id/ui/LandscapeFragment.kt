package com.sellerex.id.ui

/**
 * The logged-in head of the screens shown beside it in landscape.
 */
class LandscapeFragment : LoggedInHeadFragment()
