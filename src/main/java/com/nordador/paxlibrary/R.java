package com.nordador.paxlibrary;

public final class R {
  private R() {
  }

  public static final class string {
    public static int app_name = 2131623968;

    private string() {
    }
  }
}
