// Stand-in for the consent SDK's form; the game shows its own dialog instead.
package com.google.ads.consent;

public class ConsentForm {
}
