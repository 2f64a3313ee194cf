/* fs.tree.js: the platform's tree of entries; the platform page shows its entries itself, nothing calls a function of this file. */
