package terms;

import app.prefs.LanguageStore;

/**
 * Sets the fields that TermsDialogFragment marks with @Inject; OmbroComponent calls these.
 */
public final class TermsDialogFragmentInjector {
  public static void injectSessionStore(TermsDialogFragment instance, LanguageStore languageSource) {
    instance.setLanguageSource(languageSource);
  }
}
