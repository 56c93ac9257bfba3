/*
 * Carries one row's text for a ListView test in a single public field, tv, read and written
 * directly.
 */
package com.pi.testing.sdktesting.bean;

/*----------------------------------------------------------------------
*
* FOR ListView Test
*
----------------------------------------------------------------------*/
public class MyItemBean {
    public String tv;
}
