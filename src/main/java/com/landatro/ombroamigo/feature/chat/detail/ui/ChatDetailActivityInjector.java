package com.landatro.ombroamigo.feature.chat.detail.ui;

import app.conversation.ConversationPresenter;

/**
 * Sets the fields that ChatDetailActivity marks with @Inject; OmbroComponent calls these.
 */
public final class ChatDetailActivityInjector {
  public static void injectPresenter(ChatDetailActivity instance, ConversationPresenter presenter) {
    instance.presenter = presenter;
  }
}
