package com.zenrebex.kakaonavi;

public final class R {
  private R() {
  }
}
