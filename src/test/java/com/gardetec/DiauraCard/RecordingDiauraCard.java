package com.gardetec.DiauraCard;

import java.util.ArrayList;
import java.util.List;

/** The activity with Java bodies where the game and the super class would get what it hands on. */
public class RecordingDiauraCard extends DiauraCard {
  final List<String> events = new ArrayList<>();
  long callBackObj;
  int resultsToSuper;

  @Override
  public void onSingletonCallBack(long callBackObj, String eventId, String eventParamStr, int eventParamVal) {
    this.callBackObj = callBackObj;
    events.add(eventId + "," + eventParamStr + "," + eventParamVal);
  }

  @Override
  public void throwResultToSuper(int requestCode, int resultCode, android.content.Intent data) {
    resultsToSuper++;
    super.throwResultToSuper(requestCode, resultCode, data);
  }
}
