// Stand-in for the translation editor's base class of the resources it shows in tabs.
package translator;

public abstract class DefaultResource {
}
