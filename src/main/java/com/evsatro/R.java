package com.evsatro;

public final class R {
  private R() {}
}
