/*
 * Holds a book's five text fields, set once in the constructor and only read back, since there are
 * no setters; nothing is checked, so any field may be null or empty, and MySQLiteHelper stores
 * them as given.
 */
package com.belneno.myhomelibrary;

/**
 * One book of the library, as typed in AddBook and read back for EditBook.
 */
public class Book {

	private String title;
	private String author;
	private String release;
	private String description;
	private String isbn;

	public Book(String title, String author, String release, String description, String isbn){
		this.title = title;
		this.author = author;
		this.release = release;
		this.description = description;
		this.isbn = isbn;
	}

	public String getTitle(){
		return title;
	}

	public String getAuthor(){
		return author;
	}

	public String getRelease(){
		return release;
	}

	public String getDescription(){
		return description;
	}

	public String getIsbn(){
		return isbn;
	}
}
