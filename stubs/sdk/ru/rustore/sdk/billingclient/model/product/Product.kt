// Stand-in for the RuStore billing SDK's ru.rustore.sdk.billingclient.model.product.Product.
package ru.rustore.sdk.billingclient.model.product

data class Product(val productId: String)
