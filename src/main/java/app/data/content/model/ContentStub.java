/*
 * An empty class with no fields or methods; instances carry no data.
 */
package app.data.content.model;

public class ContentStub {
}
