package com.velleza.smartrobot.fragment.action;

/**
 * 作用:最新推荐. The same grid as PageFragmentOne, fed with the recommended actions.
 */
public class PageFragmentTwo extends PageFragmentOne {
}
