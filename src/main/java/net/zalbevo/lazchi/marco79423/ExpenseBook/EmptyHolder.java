/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

class EmptyHolder {}
