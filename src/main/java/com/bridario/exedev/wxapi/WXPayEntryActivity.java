package com.bridario.exedev.wxapi;

/**
 * Adds nothing of its own; all behavior comes from EntryActivity.
 */
public class WXPayEntryActivity extends EntryActivity {
}
