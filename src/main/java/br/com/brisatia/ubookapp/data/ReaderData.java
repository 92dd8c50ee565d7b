package br.com.brisatia.ubookapp.data;

/**
 * State of the e-book reader (Application.readerData). No member of it is read yet.
 */
public class ReaderData {
}
