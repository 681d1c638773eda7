/*
 * Private-constructor singleton built eagerly; getDefaultValue always returns zero.
 */
package unnamed;

public class SingletonStub {
  private static SingletonStub singleton = new SingletonStub();
  private SingletonStub() {

  }

  public static int getDefaultValue () {
    return 0;
  }
}
