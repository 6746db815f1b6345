// Stand-in for a class of the ads SDK that AppUtils only names.
package app.provider.context;

public class c42 {
}
