package br.com.brisatia.ubookapp.data;

/**
 * State of purchases (Application.purchaseData). No member of it is read yet.
 */
public class PurchaseData {
}
