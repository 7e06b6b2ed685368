package chats;

import app.chatlist.presenter.ChatListPresenter;
import app.chatlist.view.ChatListFragment;

/**
 * Sets the fields that ChatListFragment marks with @Inject; OmbroComponent calls these.
 */
public final class ChatListFragmentInjector {
  public static void injectPresenter(ChatListFragment instance, ChatListPresenter presenter) {
    instance.presenter = presenter;
  }
}
