// Default RXE theme templates: each turns a model into plain HTML for the article page.
var rxeTemplates = {
  escape: function (s) {
    return String(s == null ? "" : s).replace(/[&<>"]/g, function (c) {
      return { "&": "&amp;", "<": "&lt;", ">": "&gt;", "\"": "&quot;" }[c];
    });
  },
  tocEntry: function (e) {
    return "<li data-entity=\"" + rxeTemplates.escape(e.id) + "\"><a href=\"#/entity/" +
      rxeTemplates.escape(e.id) + "\">" + rxeTemplates.escape(e.title) + "</a></li>";
  },
  toc: function (toc) {
    return "<ul class=\"natif-toc-background\">" + (toc.entities || []).map(rxeTemplates.tocEntry).join("") + "</ul>";
  },
  "filtered-toc": function (toc) {
    return "<ul class=\"filtered-toc\">" + (toc.entities || []).map(rxeTemplates.tocEntry).join("") + "</ul>";
  }
};
