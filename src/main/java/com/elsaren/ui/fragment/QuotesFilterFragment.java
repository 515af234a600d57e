/*
 * Declares an empty fragment with only BaseSpiceFragment's behaviour.
 */
package com.elsaren.ui.fragment;

public class QuotesFilterFragment extends BaseSpiceFragment
{
}
