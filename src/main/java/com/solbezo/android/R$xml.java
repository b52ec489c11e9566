package com.solbezo.android;

/**
 * Type byte 0x14 keeps these IDs apart from string IDs.
 */
public final class R$xml {
  public static final int admob = 0x7f140000;
  public static final int config = 0x7f140001;

  private R$xml() {}
}
